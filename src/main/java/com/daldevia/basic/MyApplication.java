/*
 * Application subclass that holds app-wide static state (login customer, store, cart count, device
 * details, configuration and flags) and installs itself as the default handler for uncaught
 * exceptions. start performs one-time setup guarded by APP_RUNNING: it initializes LoginManager,
 * loads the stored customer and store, prepares the external folder and image cache, and starts
 * push work. exit clears the flag so the next start repeats that setup. The lazy getters read
 * device data or LoginManager once and keep the result in static fields, so they depend on the
 * context that start sets.
 */
package com.daldevia.basic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.baidu.android.pushservice.PushManager;
import com.daldevia.app.portal.PortalActivity;
import com.daldevia.model.ActionOpenData;
import com.daldevia.model.BaiduPushModel;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.IssuedConfiguration;
import com.daldevia.model.NoticeInfo;
import com.daldevia.model.NotifySettingInfo;
import com.daldevia.model.Store;
import com.daldevia.model.util.AppInfo;
import com.daldevia.util.DriverInfoManager;
import com.daldevia.util.LocalAppInfoManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 
 * 系统配置
 * 
 */
public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
	private final static String LOG_TAG = MyApplication.class.getName();
	private static MyApplication app;
	private static Context mContext;
	public static boolean IsActionOpen;
	public static boolean APP_RUNNING;
	public static boolean Appstart;

	/**
	 * 当前登录用户
	 */
	public static CustomerDTO LoginCustomer;
	/**
	 * 当前采购商
	 */
	public static Store CustomerStore;
	/**
	 * 购物车数量
	 */
	public static int ShoppingCartCount;

	public static List<IssuedConfiguration> ListIssuedConfiguration;
	public static Map ConfigMap;
	private static String osVer;
	private static TelephonyManager driverInfo;
	private static String uuid;
	private static String screen;
	public static String LocalFile;
	public static boolean IsNotificationToPeople;
	public static boolean CollectChange;
	public static boolean InvitationCodeChange;
	public static boolean IsNotificationAction;
	public static List<NoticeInfo> ListNotice;
	public static AppInfo LocalAppInfo;
	private static String driverBuild;
	private static String location;
	private static BaiduPushModel baiduPushInfo;
	private static NotifySettingInfo notifySettingInfo;
	public static ActionOpenData actionOpenData;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so the static start can reach the application context; start must therefore run
		// after onCreate.
		app = this;
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	@Override
	public void onLowMemory() {
		// Clears the AQuery bitmap cache when the system runs low on memory.
		BitmapAjaxCallback.clearCache();
	}

	public static void start() {
		try {
			Appstart = true;
			if (!APP_RUNNING) {
				APP_RUNNING = true;
				mContext = app.getApplicationContext();
				// 启动时登陆用户等信息
				LoginManager.initLoginManager(mContext);
				// Both loads read preferences that LoginManager.initLoginManager has just opened,
				// so that call has to come first.
				getLoginCustomer();
				getCustomerStore();
				// 设置文件路径
				setLocalFile();
				// 设置缓存路径
				setCacheFile();
				// 自动绑定百度推送
				autoBindBaiduPush();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A setup that failed part way runs again at the next start.
			APP_RUNNING = false;
		}

	}

	public static void exit() {
		APP_RUNNING = false;
	}

	/**
	 * 自动绑定百度推送
	 */
	private static void autoBindBaiduPush() {
		Log.i("autoBindBaiduPush", "autoBindBaiduPush");
		PushManager.startWork(mContext, 0, "YOUR_BAIDU_PUSH_API_KEY");
		PushManager.resumeWork(mContext);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// An uncaught exception on any thread ends here: the trace is printed and passed to
		// writeFileToSD, then restart relaunches the portal screen and ends the process.
		ex.printStackTrace();
		writeFileToSD(ex.toString());
		restart();
	}

	public void restart() {
		Intent i = new Intent(this, PortalActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application rather
		// than from an activity, and CLEAR_TOP removes activities above an existing
		// PortalActivity.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		// Ends the crashed process right after the new start is requested, so the portal comes up
		// in a new process with fresh static state.
		System.exit(0);
	}

	public void writeFileToSD(String msg) {
	}

	/**
	 * 获取登陆用户
	 */
	public static void getLoginCustomer() {
		LoginCustomer = LoginManager.getActiveCustome();
		if (LoginCustomer == null) {
			LoginCustomer = new CustomerDTO();
			// With no stored customer, a placeholder with SysNo -1 is used, so callers can read
			// LoginCustomer.getSysNo() without a null check and recognize a guest by -1.
			LoginCustomer.setSysNo(-1);
		}
	}

	/**
	 * 获取采购商
	 */
	public static void getCustomerStore() {
		CustomerStore = LoginManager.getActiveStore();
	}

	/**
	 * 获取配置项
	 */
	public static void getConfigMap() {
		
		ListIssuedConfiguration = LoginManager.getConfiguration();
		// 添加Map
		if (ListIssuedConfiguration != null && ListIssuedConfiguration.size() > 0) {
			for (IssuedConfiguration config : ListIssuedConfiguration) {
				// Entries are keyed by IssuedConfiguration.getKey(); for a repeated key, the later
				// entry wins.
				ConfigMap.put(config.getKey(), config);
			}
		}
	}

	public static String getOSVer() {
		if (osVer == null) {
			osVer = DriverInfoManager.getOSVer();
		}
		// Returns an empty string rather than null when the device reports nothing, and a null
		// result is requested again on the next call.
		return osVer == null ? "" : osVer;
	}

	/**
	 * 获取设备类型
	 * 
	 * @return
	 */
	public static String getDriverModel() {
		if (driverBuild == null) {
			driverBuild = DriverInfoManager.getDriverModel();
		}
		return driverBuild == null ? "" : driverBuild;
	}

	public static TelephonyManager getDriverInfo() {
		if (driverInfo == null) {
			driverInfo = DriverInfoManager.getDriverInfo(mContext);
		}
		return driverInfo;
	}

	public static String getuuid() {
		// Looks in memory, then in preferences, and only then asks DriverInfoManager for a device
		// id, which is saved so later launches reuse the same value; an empty string counts as
		// missing at each step.
		if (uuid == null || uuid.equals("")) {
			uuid = LoginManager.getUuid();
			if (uuid == null || uuid.equals("")) {
				uuid = DriverInfoManager.getDeviceUid(mContext);
				LoginManager.setUuid(uuid);
			}
		}
		return uuid == null ? "" : uuid;
	}

	public static String getScreen() {
		if (screen == null || screen.equals("")) {
			screen = DriverInfoManager.getScreen(mContext);
		}
		return screen == null ? "" : screen;
	}

	/**
	 * 获取本地版本信息
	 * 
	 * @return
	 */
	public static AppInfo getLocalAppInfo() {
		if (LocalAppInfo == null) {
			LocalAppInfo = LocalAppInfoManager.GetLocalAppInfo(mContext);
		}
		return LocalAppInfo;
	}

	/**
	 * 获取百度推送存储实体
	 * 
	 * @return
	 */
	public static BaiduPushModel getBaiduPushInfo() {
		if (baiduPushInfo == null) {
			baiduPushInfo = LoginManager.getBaiduPushInfo();
		}

		return baiduPushInfo;
	}

	/**
	 * 获取通知设置信息
	 * @return
	 */
	public static NotifySettingInfo getNotifySettingInfo(){
		if(notifySettingInfo==null){
			notifySettingInfo=LoginManager.getNotifySettingInfo();
		}
		return notifySettingInfo;
	}
	
	/**
	 * 获取通知设置
	 * @return
	 */
	public static NotifySettingInfo changeNotifySettingInfo(){
		// Unlike getNotifySettingInfo, this always rereads storage, so it picks up the settings
		// under the current customer's key after a login change.
		notifySettingInfo=LoginManager.getNotifySettingInfo();
		return notifySettingInfo;
	}
	
	/**
	 * 设置通知设置
	 * @param settingInfo
	 */
	public static void setNotifySettingInfo(NotifySettingInfo settingInfo){
		notifySettingInfo=settingInfo;
		LoginManager.setNotifySettingInfo(notifySettingInfo);
	}
	/**
	 * 设置地址位置
	 * @param strlocation
	 */
	public static void setLocation(String strlocation){
		location=strlocation;
	}
	
	/**
	 * 获取地址位置
	 * @return
	 */
	public static String getLocation(){
		return location;
	}
	/**
	 * 创建本地文件夹
	 */
	private static void setLocalFile() {
		File files;
		LocalFile = Environment.getExternalStorageDirectory() + "/daldevia/";
		files = new File(LocalFile);
		if (!files.exists()) {
			files.mkdir();
		}
	}

	/**
	 * 创建缓存路径
	 */
	private static void setCacheFile() {
		// 清理旧文件
		File cacheDir = new File(LocalFile, "Cache");
		// LocalFile must already be set by setLocalFile; the cache folder is emptied at each start
		// before AQuery is pointed at it.
		deleteFilesByDirectory(cacheDir);

		// android query 缓存路径
		AQUtility.setCacheDir(cacheDir);
	}

	/**
	 * 清理旧文件
	 * 
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Deletes only the entries directly inside; File.delete does not remove a folder that
			// still has contents, so nested folders holding files remain.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	private void ClearCache() {

	}
}
