/*
 * Keeps the certificate pinner and the TLS holder the application sets in static fields shared by
 * the whole process. It hands them back unchanged to the code that asks for them. Each setter
 * replaces the previous value, and passing null clears it. The getters never build anything.
 */
package com.calvofen.sdk.authent.injector;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;

/**
 * Certificate pinning and TLS settings the application wants on the SDK's clients. Nothing is set
 * by default: the clients then use the platform's.
 */
public final class SSLSocketInjectionFactory {

    @Nullable
    private static CertificatePinner certificatePinner;

    @Nullable
    private static SSLSocketAndX509Holder holder;

    private SSLSocketInjectionFactory() {
    }

    public static void setCertificatePinner(@Nullable CertificatePinner pinner) {
        certificatePinner = pinner;
    }

    public static void setSSLSocketAndX509Holder(@Nullable SSLSocketAndX509Holder sslHolder) {
        holder = sslHolder;
    }

    /**
     * Despite its name, this returns the stored pinner rather than creating one. Null means no
     * pinning was set.
     */
    @Nullable
    public static CertificatePinner createPinner() {
        return certificatePinner;
    }

    /**
     * Like createPinner, this returns the holder exactly as it was set, or null when none was.
     */
    @Nullable
    public static SSLSocketAndX509Holder create() {
        return holder;
    }

    /**
     * The socket factory and its trust manager go together; the host name verifier may be set
     * alone.
     */
    public static class SSLSocketAndX509Holder {
        @Nullable
        private final SSLSocketFactory sslSocketFactory;
        @Nullable
        private final X509TrustManager trustManager;
        @Nullable
        private final HostnameVerifier hostNameVerifier;

        /**
         * Stores the three values as given. Nothing checks that the socket factory and the trust
         * manager are both set or both null.
         */
        public SSLSocketAndX509Holder(@Nullable SSLSocketFactory sslSocketFactory,
                                      @Nullable X509TrustManager trustManager,
                                      @Nullable HostnameVerifier hostNameVerifier) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
            this.hostNameVerifier = hostNameVerifier;
        }

        @Nullable
        public SSLSocketFactory sslSocketFactory() {
            return sslSocketFactory;
        }

        @Nullable
        public X509TrustManager trustManager() {
            return trustManager;
        }

        @Nullable
        public HostnameVerifier hostNameVerifier() {
            return hostNameVerifier;
        }
    }
}
