package com.daldevia.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备信息: SDK level, system version, model, device id and screen of this phone.
 */
public class DriverInfoManager {

	/**
	 * @return the SDK level of the system, e.g. 19 for Android 4.4
	 */
	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return the system version, e.g. "4.4.2"
	 */
	public static String getOSVer() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return the device model, e.g. "MI 3"
	 */
	public static String getDriverModel() {
		return Build.MODEL;
	}

	/**
	 * @return the telephony service of the device
	 */
	public static TelephonyManager getDriverInfo(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Makes an id for this device from its ANDROID_ID, device id (IMEI) and SIM serial. The same
	 * device gives the same id; an identifier the system does not give out counts as "null".
	 * 
	 * @return a UUID text such as "00000000-54b3-e7c7-0000-000046bffd97"
	 */
	public static String getDeviceUid(Context context) {
		String tmDevice = "null";
		String tmSerial = "null";
		try {
			TelephonyManager tm = getDriverInfo(context);
			// "" + value turns a null id into the text "null", so hashCode below never gets null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (SecurityException e) {
			// newer systems give these identifiers to system apps only
		}
		// A null ANDROID_ID becomes "null" the same way.
		String androidId = ""
				+ Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The id depends only on the hashes of the three texts, so the same values always give the
		// same UUID text.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * @return the screen size in pixels as "width*height", e.g. "720*1280"
	 */
	public static String getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The pixels are taken in the current orientation, so a landscape screen gives "1280*720"
		// instead of "720*1280".
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
