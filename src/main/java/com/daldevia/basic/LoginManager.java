/*
 * Persists session data in the private SharedPreferences file "LoginFile": the login customer,
 * purchasing store, issued configuration, version numbers, device id, push data and per-user
 * notification settings, with objects stored as Gson JSON strings. Everything is static, and
 * initLoginManager must run before any other call because it creates the preferences and Gson
 * instances the rest use. Each getter rereads storage on every call, and each setter writes and
 * commits at once. getUserKey ties notification settings to the current
 * MyApplication.LoginCustomer, so they follow whoever is logged in.
 */
package com.daldevia.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.libs.ACache;
import com.daldevia.model.BaiduPushModel;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.IssuedConfiguration;
import com.daldevia.model.NotifySettingInfo;
import com.daldevia.model.Store;

import java.util.List;
import java.util.Map;

public class LoginManager {
	private static Context mcontext;
	private static String Uuid;
	private static CustomerDTO LoginCustomer;
	private static Store CustomerStore;
	private static BaiduPushModel baiduPushInfo;
	private static List<IssuedConfiguration> ListConfiguration;
	private static Map configMap;
	// 缓存
	private static ACache mCache;
	private static SharedPreferences preferences;
	private static Gson gson;
	private static String baiduPushContent;
	private static NotifySettingInfo notifySettingInfo;

	/**
	 * 登陆管理初始化
	 * 
	 * @param context
	 */
	public static void initLoginManager(Context context) {
		mcontext = context;
		gson = new Gson();
		preferences = mcontext.getSharedPreferences("LoginFile",
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取当前登录用户
	 * 
	 * @return
	 */
	public static CustomerDTO getActiveCustome() {
		// When the key is absent, the customer parsed earlier and held in LoginCustomer is
		// returned; that is null until one has been read.
		String strlogin = preferences.getString("LoginCustomer", null);
		if (strlogin != null)
			LoginCustomer = gson.fromJson(strlogin,
					new TypeToken<CustomerDTO>() {
					}.getType());
		return LoginCustomer;
	}

	/**
	 * 设置当前登录用户
	 * 
	 * @param logincustomer
	 */
	public static void SetActiveCustome(CustomerDTO logincustomer) {
		Editor editor = preferences.edit();
		editor.putString("LoginCustomer", gson.toJson(logincustomer));
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 获取采购商
	 * 
	 * @return
	 */
	public static Store getActiveStore() {
		String strStore = preferences.getString("CustomerStore", null);
		if (strStore != null)
			CustomerStore = gson.fromJson(strStore, new TypeToken<Store>() {
			}.getType());
		return CustomerStore;

	}

	/**
	 * 设置采购商
	 * 
	 * @param customerStore
	 */
	public static void SetActiveStore(Store customerStore) {
		Editor editor = preferences.edit();
		editor.putString("CustomerStore", gson.toJson(customerStore));
		editor.commit();
	}

	/**
	 * Needs a TypeToken of List<IssuedConfiguration> so Gson builds IssuedConfiguration elements
	 * rather than generic maps; returns the last parsed list, or null, when nothing is stored.
	 */
	public static List<IssuedConfiguration> getConfiguration() {
		String strConfiguration = preferences.getString("IssuedConfiguration",
				null);
		if (strConfiguration != null)
			ListConfiguration = gson.fromJson(strConfiguration,
					new TypeToken<List<IssuedConfiguration>>() {
					}.getType());
		return ListConfiguration;
	}

	public static void setConfiguration(
			List<IssuedConfiguration> listConfiguration) {
		Editor editor = preferences.edit();
		editor.putString("IssuedConfiguration", gson.toJson(listConfiguration));
		editor.commit();
	}

	/**
	 * 设置新版本编号
	 * 
	 * @param versionCode
	 */
	public static void SetVersionCode(int versionCode) {

		Editor editor = preferences.edit();
		editor.putInt("VersionCode", versionCode);
		editor.commit();

	}

	/**
	 * 获取新版本编号
	 * 
	 * @return
	 */
	public static int getVersionCode() {
		int versioncode = 0;
		// Returns 0 when no version code has been stored.
		versioncode = preferences.getInt("VersionCode", 0);
		return versioncode;
	}
	/**
	 * 设置忽略本次更新编号
	 * 
	 * @param versionCode
	 */
	public static void SetIgnoreVersionCode(int versionCode) {

		Editor editor = preferences.edit();
		// The key text must stay exactly as written so that values saved earlier can still be
		// read.
		editor.putInt("IngoreVersionCode", versionCode);
		editor.commit();

	}/**
	 * 获取忽略本次更新编号
	 * @return
	 */
	public static int getIgnoreVersionCode() {
		int ignoreCode = 0;
		ignoreCode = preferences.getInt("IngoreVersionCode", 0);
		return ignoreCode;
	}

	/**
	 * 获取uuid
	 * 
	 * @return
	 */
	public static String getUuid() {
		// Returns null until setUuid has stored a value; MyApplication.getuuid relies on that to
		// create and save one.
		Uuid=preferences.getString("UUIDCODE", null);
		return Uuid;
	}

	/**
	 * 设置UUid
	 * 
	 * @param uuid
	 */
	public static void setUuid(String uuid) {
		Editor editor = preferences.edit();
		editor.putString("UUIDCODE", uuid);
		editor.commit();
	}

	/**
	 * 百度推送用户信息
	 * @return
	 */
	public static BaiduPushModel getBaiduPushInfo() {
		String data=preferences.getString("BaiduPushInfo", null);
		if(data!=null)
			baiduPushInfo=gson.fromJson(data,new TypeToken<BaiduPushModel>() {}.getType());
		return baiduPushInfo;
	}

	/**
	 * 设置百度推送用户信息
	 * 
	 * @param baiduPushInfo
	 */
	public static void SetBaiduPushInfo(BaiduPushModel baiduPushInfo) {
		Editor editor = preferences.edit();
		editor.putString("BaiduPushInfo", gson.toJson(baiduPushInfo));
        editor.commit();
	}
	
	/**
	 * A raw string, stored without JSON conversion; null when unset.
	 */
	public static String getBaiduPushContent(){
		baiduPushContent=preferences.getString("BaiduPushContent", null);
		return baiduPushContent;
	}
	
	public static void setBaiduPushContent(String baiduPushContent){
		Editor editor=preferences.edit();
		editor.putString("BaiduPushContent", baiduPushContent);
		editor.commit();
	}
	
	/**
	 * 获取通知设置信息
	 * @return
	 */
	public static NotifySettingInfo getNotifySettingInfo(){
		String data=preferences.getString(getUserKey("NotifySettingInfo"), null);
		// Cleared before reading so that a user without stored settings gets null instead of the
		// previous user's object.
		notifySettingInfo=null;
		if(data!=null)
			notifySettingInfo=gson.fromJson(data,new TypeToken<NotifySettingInfo>() {}.getType());
		return notifySettingInfo;
	}
	
	/**
	 * 设置通知设置
	 * @param notifySettingInfo
	 */
	public static void setNotifySettingInfo(NotifySettingInfo notifySettingInfo){
		Editor editor=preferences.edit();
		editor.putString(getUserKey("NotifySettingInfo"), gson.toJson(notifySettingInfo));
		editor.commit();
	}
	
	/**
	 * 获取用户Key
	 * @param key
	 * @return
	 */
	private static String getUserKey(String key) {
		// Prefixes the key with the current customer's SysNo, so SysNo 42 gives
		// "42_NotifySettingInfo" and a guest placeholder with SysNo -1 uses
		// "-1_NotifySettingInfo"; the bare key is used only while LoginCustomer is null.
		return MyApplication.LoginCustomer!=null? String.format("%1$s_%2$s", MyApplication.LoginCustomer.getSysNo(),key):key;
	}
}
