package com.calvofen.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * The addresses of the Calvofen backend. By default they are the SDK's own hosts under
 * calvofen.com, with the region set through setRegion, when any, put before the domain.
 * <p>
 * The system property "calvofen.server" (for instance http://localhost:8080) points the whole SDK
 * at one other server instead: the REST API, the telemetry and the manifest are then reached on
 * it, and the websocket on the same host and port.
 */
public class CalvofenEnvironmentHolder extends AbstractCalvofenEnvironmentHolder {

    public static final String SERVER_PROPERTY = "calvofen.server";

    private static final String VERSION_NAME = "3.2.3";
    private static final String DOMAIN = "calvofen.com";
    private static final String SOCKET_SUFFIX = "/v1/session/websocket";

    public CalvofenEnvironmentHolder(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    @Override
    public String getSocketUrl() {
        String server = server();
        if (null != server) {
            return server.replaceFirst("^http", "ws") + SOCKET_SUFFIX;
        }
        // The websocket shares the session host with the REST API.
        return "wss://" + host("session") + SOCKET_SUFFIX;
    }

    @Override
    public String getSocketUrlSuffixOnly() {
        return SOCKET_SUFFIX;
    }

    @Override
    public String getServerUrl() {
        String server = server();
        // server() strips trailing slashes, so exactly one is added back.
        if (null != server) return server + "/";
        return "https://" + host("session") + "/";
    }

    @Override
    public String getTelemetryServerUrl() {
        String server = server();
        if (null != server) return server + "/";
        return "https://" + host("telemetry") + "/";
    }

    @Override
    public String getManifestUrl() {
        String server = server();
        if (null != server) return server + "/manifest";
        return "https://" + host("manifest") + "/manifest";
    }

    @Override
    public String getRegisterErrorMessage() {
        return "Can not register to " + getServerUrl() + ", check the network and the SDK credentials";
    }

    /**
     * The server set through the system property, without its trailing slashes; null when unset.
     */
    private static String server() {
        // The property is read on every call, so a change takes effect on the next URL built.
        String server = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset.
        if (TextUtils.isEmpty(server)) return null;
        return server.replaceAll("/+$", "");
    }

    @NonNull
    private String host(@NonNull String service) {
        // For example, region eu gives session.eu.calvofen.com, and no region gives
        // session.calvofen.com.
        if (TextUtils.isEmpty(region)) return service + "." + DOMAIN;
        return service + "." + region + "." + DOMAIN;
    }
}
