/*
 * Produces signed request URLs and passes compression, data-block and legacy queries through to
 * the native Jni layer. Each build method first asks a Jni call for a base URL. It passes this
 * app's package name, its version code and a fixed protocol version, all as strings. signUrl then
 * appends an appKey parameter and a SHA-1 sign parameter, computed over the sorted query values
 * plus a secret. The object is a process-wide singleton built from the first Context passed in.
 */
package com.obvelio.fundo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valbelia.bluetooth.utils.ByteUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestSigner {
    private static final boolean debugEnabled = false;
    private static volatile ApiRequestSigner instance;
    private Context appContext;
    private String packageName;
    private int versionCode = -1;
    private String versionName = "?";
    private int protocolVersion = 36;

    /**
     * Keeps the application context rather than the caller's. If the package lookup throws,
     * versionCode stays -1 and versionName stays "?", and construction still succeeds.
     */
    private ApiRequestSigner(Context context) {
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (Throwable t) {
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's Context is used; later
     * ones are ignored.
     */
    public static ApiRequestSigner getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiRequestSigner.class) {
                if (instance == null) {
                    instance = new ApiRequestSigner(context);
                }
            }
        }
        return instance;
    }

    @Deprecated
    public String getDfuCommand() {
        return Jni.getInstance().getDFUCommand();
    }

    @Deprecated
    public String getDfuVersion() {
        return Jni.getInstance().getDFUVersion();
    }

    @Deprecated
    public String getDfuData() {
        return Jni.getInstance().getDFUData();
    }

    @Deprecated
    public String getFlashData2() {
        return Jni.getInstance().getFlashData();
    }

    /**
     * Appends appKey=k1, rebuilds the URL with each non-empty value URL-encoded, then hashes the
     * raw, unencoded values. Example: base /x?b=2&a=1 with k1 K and k2 S hashes the string
     * a1appKeyKb2S. It returns /x?b=2&a=1&appKey=K&sign= followed by the upper-case hex of the
     * 20-byte digest.
     */
    private String signUrl(String signUrl, @NonNull String k1, @NonNull String k2) throws Exception {
        // A ? at index 0 is not counted, so such a URL gets a second ? appended.
        if (signUrl.indexOf("?") > 0) {
            signUrl += "&";
        } else {
            signUrl += "?";
        }
        signUrl += "appKey=" + k1;
        final String key = k2;

        Map<String, String> paramMap = new HashMap<>();
        List<String> paramKeys = new ArrayList<>();
        final int queryStart = signUrl.indexOf("?");
        String tmpSign = signUrl.substring(0, queryStart) + "?";
        // A limit of -1 keeps trailing empty pieces, so a URL ending in & yields an empty element
        // that is copied through unchanged.
        String[] paramStrs = signUrl.substring(queryStart + 1).split("&", -1);
        for (String param : paramStrs) {
            int p1 = param.indexOf("=");
            if (p1 >= 0) {
                String k = param.substring(0, p1);
                tmpSign += k + "=";
                String v = param.substring(p1 + 1);
                // Empty values stay in the URL but are left out of the signature. Keys are never
                // encoded. A key repeated in the query is listed twice, and both entries hash the
                // last value stored for it.
                if (!TextUtils.isEmpty(v)) {
                    paramMap.put(k, v);
                    paramKeys.add(k);
                    v = URLEncoder.encode(v, "UTF-8");
                }
                tmpSign += v;
            } else {
                tmpSign += param;
            }
            // Every piece, including the last, is followed by &, so sign is appended directly
            // after it.
            tmpSign += "&";
        }
        // Plain String.compareTo orders by UTF-16 code unit and is case-sensitive. So appKey sorts
        // after a but before b, and upper-case keys come before lower-case ones.
        Collections.sort(paramKeys, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        String signCont = "";
        for (int i = 0; i < paramKeys.size(); ++i) {
            String k = paramKeys.get(i);
            signCont += k + paramMap.get(k);
        }
        // The secret goes only into the hashed content, never into the returned URL.
        signCont += key;
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // getBytes() without an argument encodes with the platform default charset.
        byte[] bytes = md.digest(signCont.getBytes());
        String sign = ByteUtils.encodeHexString(bytes).toUpperCase();
        return tmpSign + "sign=" + sign;
    }

    public String buildSignedUrl(String serviceUrl, String k1, int k2) throws Exception {
        // versionCode and protocolVersion reach the native call as decimal strings, for example -1
        // when the package lookup failed.
        String signUrl = Jni.getInstance().a(packageName, "" + versionCode, "" + protocolVersion, false, k2);
        return signUrl(signUrl, serviceUrl, k1);
    }

    public String buildSignedUrlAlt(String k1, String k2, int k3) throws Exception {
        String signUrl = Jni.getInstance().b(packageName, "" + versionCode, "" + protocolVersion, false, k3);
        return signUrl(signUrl, k1, k2);
    }

    public String buildSignedUrlWithParams(String k1, String k2, int k3, @NonNull String k4, @NonNull String k5) throws Exception {
        String signUrl = Jni.getInstance().c(packageName, "" + versionCode, "" + protocolVersion, false, k3, k4, k5);
        return signUrl(signUrl, k1, k2);
    }

    public String buildSignedUrlWithKey(String k1, String k2, int k3, @NonNull String k4) throws Exception {
        String signUrl = Jni.getInstance().d(packageName, "" + versionCode, "" + protocolVersion, false, k3, k4);
        return signUrl(signUrl, k1, k2);
    }

    public int[] getDataBlock(int a) {
        return Jni.getInstance().getData0(a);
    }

    public int[] getDataBlockRange(int a, int b) {
        return Jni.getInstance().getData1(a, b);
    }

    public byte[] compressData(byte[] bs) throws Exception {
        return Jni.getInstance().cmprs1(bs);
    }

    /**
     * len is handed to the native call as its destination length.
     */
    public byte[] decompressData(byte[] bs, int len) throws Exception {
        return Jni.getInstance().dcmprs1(bs, len);
    }
}
