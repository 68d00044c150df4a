package com.daldevia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.daldevia.basic.MyApplication;
import com.daldevia.model.IssuedConfiguration;
import com.daldevia.model.util.AppInfo;

/**
 * 本地版本信息: the installed version of the app, and the newest version the service announces.
 */
public class LocalAppInfoManager {

	/**
	 * Configuration item (IssuedConfigurationService) holding the version code of the newest
	 * Android version, beside androidversionname, androidupdatesize, androidupdatecontent and
	 * androidnewversiondownloadurl.
	 */
	private static final String NEW_VERSION_CODE_KEY = "androidversioncode";

	/**
	 * @return the installed version code (android:versionCode), -1 when it cannot be read
	 */
	public static int getVerCode(Context context) {
		// -1 stays when the package cannot be read.
		int verCode = -1;
		try {
			verCode = getPackageInfo(context).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * @return the installed version name (android:versionName), "" when it cannot be read
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = getPackageInfo(context).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * The newest version code, from the configuration the service sent (MyApplication.ConfigMap).
	 * 
	 * @return the code, or 0 when the configuration has none, so no update is offered
	 */
	public static int getnewVerCode() {
		int newVerCode = 0;
		// ConfigMap is null until the service's configuration has been loaded, and 0 is returned
		// until then.
		if (MyApplication.ConfigMap != null) {
			// The map holds IssuedConfiguration items keyed by item name.
			IssuedConfiguration config = (IssuedConfiguration) MyApplication.ConfigMap
					.get(NEW_VERSION_CODE_KEY);
			if (config != null && config.getValue() != null) {
				try {
					// Trimmed, so " 23 " from the service still reads as 23. A value that is no
					// number leaves 0.
					newVerCode = Integer.parseInt(config.getValue().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return newVerCode;
	}

	/**
	 * @return the installed version code and name
	 */
	public static AppInfo GetLocalAppInfo(Context context) {
		AppInfo appInfo = new AppInfo();
		appInfo.setVerCode(getVerCode(context));
		appInfo.setVerName(getVerName(context));
		return appInfo;
	}

	private static PackageInfo getPackageInfo(Context context)
			throws NameNotFoundException {
		// Flags 0, since only basic fields such as versionCode and versionName are read.
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
	}
}
