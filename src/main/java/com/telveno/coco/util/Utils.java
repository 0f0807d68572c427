package com.telveno.coco.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;

import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.telveno.coco.model.LocationModel;
import com.telveno.coco.model.LoginModel;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * App-wide helpers: language and region, screen units, firmware versions and band addresses,
 * map coordinates, and the values the application records at start (version name, debug flag)
 * and at login (the login reply).
 */
public class Utils {

    /**
     * Empty until setVersion runs at start.
     */
    private static String versionName = "";
    /**
     * The last login reply, held in memory only; LoginChangePassWordActivity clears it.
     */
    private static LoginModel loginModel;

    // Krasovsky 1940 ellipsoid, the one the Chinese (GCJ-02) offset is defined on.
    private static final double AXIS = 6378245.0;
    /**
     * Square of the first eccentricity of the same ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * True when the context's language is Chinese.
     */
    public static boolean isZh(Context context) {
        // A configuration without a locale counts as not Chinese.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * True when the device's region is mainland China, where the app hides the items that do not
     * apply there and dials the Chinese emergency number.
     */
    public static boolean inChina() {
        // This checks the region, not the language, so a Chinese-speaking user elsewhere gives
        // false.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * Density-independent pixels to pixels, rounded, for example 10 dp on a 3x screen gives 30.
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds half up for positive sizes; a negative dp is cut
        // toward zero instead.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when serverVersion is newer than currentVersion, so an update is offered. Versions
     * are compared number by number ("1.10.0" is newer than "1.9.3"), a leading "v" or "V" is
     * ignored and a missing part counts as 0 ("1.2" equals "1.2.0"). An empty version on either
     * side gives false.
     */
    public static boolean versionCompare(String currentVersion, String serverVersion) {
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        // Parts are split on dots, so in "1..2" the empty middle part counts as 0.
        String[] current = stripV(currentVersion).split("\\.");
        String[] server = stripV(serverVersion).split("\\.");
        int length = Math.max(current.length, server.length);
        for (int i = 0; i < length; i++) {
            long c = i < current.length ? versionPart(current[i]) : 0;
            long s = i < server.length ? versionPart(server[i]) : 0;
            // The first part that differs decides, and equal versions end as false.
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    private static String stripV(String version) {
        version = version.trim();
        if (version.startsWith("v") || version.startsWith("V")) {
            version = version.substring(1);
        }
        return version;
    }

    /**
     * The digits of one version part, so "3-beta" counts as 3; a part without digits counts 0.
     */
    private static long versionPart(String part) {
        // All digits are joined, not just the leading ones: "rc1" counts 1 and "2b3" counts 23.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static LoginModel getLoginModel() {
        return loginModel;
    }

    public static void setLoginModel(LoginModel model) {
        loginModel = model;
    }

    /**
     * The band's address in firmware-update (DFU) mode: the normal address with its last byte
     * raised by one, for example "C1:2B:3C:4D:5E:FF" gives "C1:2B:3C:4D:5E:00".
     */
    public static String getNewMac(String mac) {
        return shiftLastByte(mac, 1);
    }

    /**
     * The band's normal address back from its DFU-mode address: the last byte lowered by one,
     * the reverse of getNewMac.
     */
    public static String getOldMac(String mac) {
        return shiftLastByte(mac, -1);
    }

    private static String shiftLastByte(String mac, int delta) {
        int split = mac.lastIndexOf(':');
        // The last part is read as hex; a part that is not hex throws NumberFormatException.
        int last = Integer.parseInt(mac.substring(split + 1), 16);
        // The mask wraps the byte, so "00" lowered gives "FF". The new byte is always upper-case,
        // while the rest of the address keeps its case.
        return mac.substring(0, split + 1) + String.format(Locale.US, "%02X", (last + delta) & 0xFF);
    }

    /**
     * SHA-1 of the content at uri as lower-case hex, or null when it cannot be read.
     */
    public static String calcSha1(Context context, Uri uri) {
        // The stream is closed on every path; a resolver may return null instead of throwing.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The content is read in chunks, so a large file is never held whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking keeps negative bytes from printing as "ffffff..", and %02x keeps leading
                // zeros, so the result is always 40 characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.getInstance().e("calcSha1 failed: " + e);
            return null;
        }
    }

    /**
     * The version name recorded by setVersion at start, sent in the User-Agent header.
     */
    public static String getVersionName() {
        return versionName;
    }

    public static void setVersion(String version) {
        versionName = version;
    }

    /**
     * Whether the app is a debuggable build: LogUtil writes its debug and info lines then.
     */
    public static void setAPKInDebugMode(boolean debug) {
        LogUtil.getInstance().setDebug(debug);
    }

    /**
     * A person's display name: "First Last", or "LastFirst" without a space in Chinese. A missing
     * part is left out.
     */
    public static String formatName(Context context, String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (isZh(context)) {
            // The family name comes first with no space. With both parts missing, the result is
            // "".
            return last + first;
        }
        // The trim drops the space when one part is missing: "Ann" and "" give "Ann".
        return (first + " " + last).trim();
    }

    /**
     * Input filters that let only the digits 0 to 9 through.
     */
    public static InputFilter[] getNumberFilter() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                // Pasted text is checked character by character, so "12-34" is kept as "1234".
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c >= '0' && c <= '9') {
                        kept.append(c);
                    }
                }
                // null keeps the input as typed; a shorter string replaces it.
                return kept.length() == end - start ? null : kept.toString();
            }
        }};
    }

    /**
     * Checks a phone number typed without spaces for the given country code ("+86", "+1"...): a
     * Chinese mobile number has 11 digits starting with 1, a North American one 10 digits, and
     * any other country 5 to 15 digits.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        // The whole number must be digits, so a leading "+" or inner spaces fail.
        if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.matches("[0-9]+")) {
            return false;
        }
        // "+86", " 86" and "86" are all read alike. A null code falls to the general length rule.
        String code = countryCode == null ? "" : countryCode.replace("+", "").trim();
        if (code.equals("86")) {
            return phoneNumber.matches("1[0-9]{10}");
        } else if (code.equals("1")) {
            return phoneNumber.length() == 10;
        }
        return phoneNumber.length() >= 5 && phoneNumber.length() <= 15;
    }

    /**
     * GPS (WGS-84) coordinates to the offset coordinates AMap draws in China (GCJ-02). Points
     * outside China are returned as they are.
     */
    public static DPoint gps2gd(Context context, LatLng latLng) {
        double[] gcj = wgsToGcj(latLng.latitude, latLng.longitude);
        // Index 0 is latitude and index 1 is longitude.
        return new DPoint(gcj[0], gcj[1]);
    }

    /**
     * AMap (GCJ-02) coordinates back to GPS (WGS-84), the inverse of gps2gd to within a few
     * metres.
     */
    public static LocationModel toGPSPoint(double latitude, double longitude) {
        // One step of inversion: the offset worked out at the GCJ-02 point stands in for the
        // offset at the unknown GPS point, and is subtracted. Outside the box, gcj equals the
        // input, so the point comes back unchanged.
        double[] gcj = wgsToGcj(latitude, longitude);
        LocationModel model = new LocationModel();
        model.setLatitude(latitude * 2 - gcj[0]);
        model.setLongitude(longitude * 2 - gcj[1]);
        return model;
    }

    /**
     * True inside the rough box of China where the GCJ-02 offset applies.
     */
    public static boolean isInChinaViaLatLnt(double latitude, double longitude) {
        // The bounds are inclusive. Outside them no offset is applied.
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }

    private static double[] wgsToGcj(double lat, double lng) {
        if (!isInChinaViaLatLnt(lat, lng)) {
            return new double[]{lat, lng};
        }
        // The offsets are measured from 105°E, 35°N.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // A distance is turned into degrees of latitude with the meridian radius
        // a(1-e²)/(1-e²·sin²φ)^1.5.
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Degrees of longitude use the parallel radius, a/√(1-e²·sin²φ)·cos φ.
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * The result is scaled by the ellipsoid radii in wgsToGcj, so it is a distance, not degrees.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
