// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager. There is no
// Baidu push service here: startWork registers the app, and a test's own call to deliverMessage
// plays a push message the user taps. The app has no push receiver of its own, so the message is
// handed over the way the app reads it: kept as LoginManager's push content, and the app opened
// with the action "com.daldevia.push.message" that PortalActivity declares for push messages.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.daldevia.basic.LoginManager;

public class PushManager {

	public static final String ACTION_PUSH_MESSAGE = "com.daldevia.push.message";

	private static boolean registered;
	private static boolean working;

	public static void startWork(Context context, int loginType, String apiKey) {
		registered = true;
		working = true;
	}

	public static void resumeWork(Context context) {
		if (registered) {
			working = true;
		}
	}

	/**
	 * For tests and the start only: a push message reaches the app, as if its notification was
	 * tapped. Nothing is delivered before the app has called startWork.
	 * 
	 * @return whether the message was delivered
	 */
	public static boolean deliverMessage(Context context, String message) {
		if (!working) {
			return false;
		}
		LoginManager.setBaiduPushContent(message);

		Context appContext = context.getApplicationContext();
		Intent intent = new Intent(ACTION_PUSH_MESSAGE);
		intent.setPackage(appContext.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		return true;
	}
}
