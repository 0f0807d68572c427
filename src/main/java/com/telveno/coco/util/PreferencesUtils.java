/*
 * Stores the paired Bluetooth device's address, name, type, connection flags, firmware identifiers
 * and DFU state in one private SharedPreferences file, and reads them back with fixed defaults.
 * Each setter writes through apply(), which queues the disk write but makes the value visible to
 * later reads in the same process at once. getDevice joins the stored address with the from-DFU
 * flag to build a BluetoothDevice. The two integer getters parse stored strings and fall back to
 * -1. Each put/get pair shares a key constant, so renaming a key orphans values already saved.
 */
package com.telveno.coco.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PreferencesUtils {
	/**
	 * Every key below lives in this one file, so changing the name makes all previously saved
	 * values unreachable.
	 */
	private static final String FILE_NAME = "bluetooth";
	
	private static final String ADDRESS = "address";
	private static final String NAME = "addressName";
	private static final String DEVICE_TYPE = "deviceType";
	private static final String shouldPairBeforeConnectGatt = "shouldPairBeforeConnectGatt";
	private static final String encryptIfSupported = "encryptIfSupported";
	private static final String boundAuthIfSupported = "boundAuthIfSupported";
	private static final String reconnect = "reconnect";
	private static final String deviceBraceletType = "braceletType";
	private static final String deviceVersion = "version";
	private static final String devicePlatformCode = "platformCode";
	private static final String DFU_ING = "DFU_ING";
	private static final String IS_FROM_DFU = "IS_FROM_DFU";
	private static final String DFU_NORMAL_MODE_ADDRESS = "DFU_NORMAL_MODE_ADDRESS";
	private static final String DFU_DFU_MODE_ADDRESS = "DFU_DFU_MODE_ADDRESS";
	private static final String DFU_serverVersion = "DFU_serverVersion";
	private static final String DFU_OTA_FILE_URI = "DFU_OTA_FILE_URI";
	private static final String DFU_OTA_FILE_SHA1 = "DFU_OTA_FILE_SHA1";
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public static void putAddress(Context context, String address) {
		getSharedPreferences(context).edit().putString(ADDRESS, address).apply();
	}
	
	@Nullable
	public static String getAddress(Context context) {
		// Returns null when no address was ever saved, unlike getName, which falls back to an
		// empty string.
		String addr = getSharedPreferences(context).getString(ADDRESS, null);
		return addr;
	}
	
	@Nullable
	public static BluetoothDevice getDevice(Context context) {
        // A null or empty address skips the adapter entirely and ends in the final null return.
        String addr = getAddress(context);
        // The from-DFU flag is read here for logging and read again below, so a concurrent write
        // between the two reads could make them differ.
        LogUtil.getInstance().d("isFromDfu = " + isFromDfu(context));
        if(!TextUtils.isEmpty(addr)) {
			//dfu过程中获得的mac需要还原成normal的mac再连接.
			if(isFromDfu(context)){
				addr = Utils.getOldMac(addr);
				LogUtil.getInstance().d("NormalModeAddress = " + addr);
			}

			// getRemoteDevice throws IllegalArgumentException for a malformed address, and
			// getDefaultAdapter returns null where there is no Bluetooth hardware; catching
			// Throwable turns both cases into a null device.
			try{
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
				return device;
			} catch (Throwable tr){
				return null;
			}
        }
        return null;
	}
	
	public static void putName(Context context, String name) {
		getSharedPreferences(context).edit().putString(NAME, name).apply();
	}
	
	public static String getName(Context context) {
		return getSharedPreferences(context).getString(NAME, "");
	}
	
	public static void putDeviceType(Context context, int type) {
		getSharedPreferences(context).edit().putInt(DEVICE_TYPE, type).apply();
	}
	
	public static int getDeviceType(Context context) {
		// Returns 0 when no type has been stored, so 0 cannot be told apart from an unset value.
		return getSharedPreferences(context).getInt(DEVICE_TYPE, 0);
	}
	
	public static void putShouldPairBeforeConnectGatt(Context context, boolean shouldPair) {
		getSharedPreferences(context).edit().putBoolean(shouldPairBeforeConnectGatt, shouldPair).apply();
	}
	
	public static boolean shouldPairBeforeConnectGatt(Context context) {
		// Like the other boolean flags in this file, this defaults to false until a value is
		// explicitly stored.
		return getSharedPreferences(context).getBoolean(shouldPairBeforeConnectGatt, false);
	}
	
	public static void putEncryptIfSupported(Context context, boolean encryptIfSupported) {
		// The parameter shadows the key constant of the same name, so the class-qualified name is
		// needed to reach the key string.
		getSharedPreferences(context).edit().putBoolean(PreferencesUtils.encryptIfSupported, encryptIfSupported).apply();
	}
	
	public static boolean encryptIfSupported(Context context) {
		return getSharedPreferences(context).getBoolean(encryptIfSupported, false);
	}
	
	public static void putBoundAuthIfSupported(Context context, boolean boundAuthIfSupported) {
		getSharedPreferences(context).edit().putBoolean(PreferencesUtils.boundAuthIfSupported, boundAuthIfSupported).apply();
	}
	
	public static boolean boundAuthIfSupported(Context context) {
		return getSharedPreferences(context).getBoolean(boundAuthIfSupported, false);
	}
	
	public static void putReconnectable(Context context, boolean reconnectable) {
		getSharedPreferences(context).edit().putBoolean(reconnect, reconnectable).apply();
	}
	
	public static boolean reconnectable(Context context) {
		return getSharedPreferences(context).getBoolean(reconnect, false);
	}
	
	public static void putDeviceVersion(Context context, String version) {
		getSharedPreferences(context).edit().putString(deviceVersion, version).apply();
	}
	
	public static String getDeviceVersion(Context context) {
		return getSharedPreferences(context).getString(deviceVersion, "");
	}
	
	public static void putBraceletType(Context context, String braceletType) {
		getSharedPreferences(context).edit().putString(deviceBraceletType, braceletType).apply();
	}
	
	public static String getBraceletType(Context context) {
		return getSharedPreferences(context).getString(deviceBraceletType, "");
	}
	
	/**
	 * The stored string is parsed on each call, for example "12" gives 12, while the unset default
	 * "" or "abc" throws NumberFormatException and gives -1; a stored "-1" is indistinguishable
	 * from a failure.
	 */
	public static int getBraceletTypeInt(Context context) {
		try{
			String bt = getBraceletType(context);
			int i = Integer.parseInt(bt);
			return i;
		} catch (Throwable tr) {
			return -1;
		}
	}
	
	public static void putPlatformCode(Context context, String platformCode) {
		getSharedPreferences(context).edit().putString(devicePlatformCode, platformCode).apply();
	}
	
	public static String getPlatformCode(Context context) {
		return getSharedPreferences(context).getString(devicePlatformCode, "");
	}
	
	/**
	 * Parses the same way as getBraceletTypeInt: "7" gives 7, while an empty or non-numeric value
	 * gives -1.
	 */
	public static int getPlatformCodeInt(Context context) {
		try{
			String pc = getPlatformCode(context);
			int i = Integer.parseInt(pc);
			return i;
		} catch (Throwable tr) {
			return -1;
		}
	}
	
	public static void putDfuing(Context context, boolean dfuing) {
		getSharedPreferences(context).edit().putBoolean(DFU_ING, dfuing).apply();
	}
	
	public static boolean isDfuing(Context context) {
		return getSharedPreferences(context).getBoolean(DFU_ING, false);
	}

	public static void putFromDfu(Context context, boolean from){
		getSharedPreferences(context).edit().putBoolean(IS_FROM_DFU,from).apply();
	}

	/**
	 * getDevice consults this flag to decide whether the stored address must be converted before
	 * connecting.
	 */
	public static boolean isFromDfu(Context context){
		return getSharedPreferences(context).getBoolean(IS_FROM_DFU,false);
	}

	public static void putNormalModeAddress(Context context, String address){
		getSharedPreferences(context).edit().putString(DFU_NORMAL_MODE_ADDRESS,address).apply();
	}

	@Nullable
	public static String getNormalModeAddress(Context context){
		// Returns null when unset, so callers must check before using the address.
		return getSharedPreferences(context).getString(DFU_NORMAL_MODE_ADDRESS,null);
	}

	public static void putDfuModeAddress(Context context, String address){
		getSharedPreferences(context).edit().putString(DFU_DFU_MODE_ADDRESS,address).apply();
	}

	@Nullable
	public static String getDfuModeAddress(Context context){
		return getSharedPreferences(context).getString(DFU_DFU_MODE_ADDRESS,null);
	}

	public static void putDfuVersionOnServer(Context context, String version){
		getSharedPreferences(context).edit().putString(DFU_serverVersion,version).apply();
	}

	@Nullable
	public static String getDfuVersionOnServer(Context context){
		return getSharedPreferences(context).getString(DFU_serverVersion,null);
	}

	public static void putDfuOtaFileUri(Context context, Uri uri){
		// The URI is stored as its string form; passing a null uri throws NullPointerException at
		// toString().
		getSharedPreferences(context).edit().putString(DFU_OTA_FILE_URI,uri.toString()).apply();
	}

	@Nullable
	public static Uri getDfuOtaFileUri(Context context){
		String uri = getSharedPreferences(context).getString(DFU_OTA_FILE_URI,null);

		// A missing key gives null and an empty string is treated the same way, so both return
		// null without parsing.
		if(TextUtils.isEmpty(uri)){
			return null;
		}

		// Any exception raised while parsing is swallowed, and the caller receives null instead of
		// a URI.
		try{
			return Uri.parse(uri);
		} catch (Throwable tr){
			return null;
		}
	}

	public static void putDfuOtaFileSha1(Context context, String sha1){
		getSharedPreferences(context).edit().putString(DFU_OTA_FILE_SHA1,sha1).apply();
	}

	@Nullable
	public static String getDfuOtaFileSha1(Context context){
		// Returns null when no SHA-1 string was saved.
		return getSharedPreferences(context).getString(DFU_OTA_FILE_SHA1,null);
	}

}
