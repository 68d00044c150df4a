package com.daldevia.push;

import android.content.Context;
import android.content.Intent;

import com.daldevia.app.base.NotifyDialogActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NotificationInfo;
import com.daldevia.model.NotifySettingInfo;
import com.google.gson.Gson;

/**
 * Reads a Baidu push message and opens what it points to. The message is the notification as
 * JSON, e.g. {"SysNo":"12","Title":"...","Description":"..."}; the push service keeps it in
 * LoginManager's push content and opens the app with the action "com.daldevia.push.message".
 */
public class PushIntent {

	/**
	 * @return the notification in the message, or null when the message is not one
	 */
	public NotificationInfo getNotificationInfo(String content) {
		try {
			// Gson throws on text that is not JSON of this shape, and that becomes null. Null or
			// empty content also gives null.
			return new Gson().fromJson(content, NotificationInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 处理push 信息: when the app was opened by a push message, the message is shown once in
	 * NotifyDialogActivity, which reads the content from LoginManager and clears it; nothing
	 * opens while the customer's notify setting is off.
	 */
	public void handleIntent(Context context) {
		// The flag is cleared before the setting is checked, so one message is handled at most
		// once, even when nothing opens.
		if (MyApplication.IsNotificationAction) {
			MyApplication.IsNotificationAction = false;
			NotifySettingInfo setting = MyApplication.getNotifySettingInfo();
			// A missing setting counts as on.
			if (setting != null && !setting.isOpen()) {
				return;
			}
			Intent intent = new Intent(context, NotifyDialogActivity.class);
			// NEW_TASK is required to start an activity from the application context, which has no
			// task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * Opens the notices of a push message: the people tab of MainActivity. Content that is not a
	 * notification opens nothing.
	 */
	public void showPushIntent(Context context, String content) {
		// Parsed only as a check; the notification itself is not passed on.
		if (getNotificationInfo(content) == null) {
			return;
		}
		// Set before MainActivity starts, so the flag is already there when it opens.
		MyApplication.IsNotificationToPeople = true;
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
