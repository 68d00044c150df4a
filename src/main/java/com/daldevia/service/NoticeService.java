package com.daldevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NoticeInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息服务: while an activity is bound to it, asks the service for the customer's notices every
 * minute and sends them to the app as the broadcast "com.daldevia.noticereceiver", the notice list
 * as JSON text in the extra "NoticeData" (MainActivity shows them as its badges).
 */
public class NoticeService extends Service {
	private static final String LOG_TAG = NoticeService.class.getName();

	/** Action of the notice broadcast. */
	public static final String ACTION_NOTICE = "com.daldevia.noticereceiver";
	/** Extra of the notice broadcast holding the List&lt;NoticeInfo&gt; as JSON. */
	public static final String EXTRA_NOTICE_DATA = "NoticeData";

	/** 取通知的间隔 (ms) */
	private static final long NOTICE_INTERVAL = 60 * 1000;

	private final IBinder binder = new NoticeBinder();
	/**
	 * Main-thread handler; noticeRunnable posts itself again through it.
	 */
	private Handler handler = new Handler();
	private Gson gson = new Gson();

	public class NoticeBinder extends Binder {
		public NoticeService getService() {
			return NoticeService.this;
		}
	}

	private Runnable noticeRunnable = new Runnable() {
		@Override
		public void run() {
			getNotice();
			// Rescheduled after each fetch, so fetching repeats every minute until the callbacks
			// are removed.
			handler.postDelayed(this, NOTICE_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The binding activity fetches the notices itself when it shows; the service follows up.
		handler.removeCallbacks(noticeRunnable);
		handler.postDelayed(noticeRunnable, NOTICE_INTERVAL);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Polling stops when the clients unbind. The service itself may stay alive.
		handler.removeCallbacks(noticeRunnable);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(noticeRunnable);
		super.onDestroy();
	}

	/**
	 * 取通知
	 */
	private void getNotice() {
		try {
			Ajax ajax = new Ajax(this);
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			// Without a login customer this throws and no request is made.
			params.add(new AjaxModel("CustomerSysno", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			// Holds the name of the method getNoticeCallback below; the two must stay equal.
			ajax.callback = "getNoticeCallback";
			String url = AjaxUrl.getUrl("getnoticeservice");
			ajax.ExecutJson(url, params, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 通知信息返回, 然后广播通知
	 */
	public void getNoticeCallback(String url, JSONObject json, AjaxStatus status) {
		// When the status is not 200 or there is no JSON, the error is only logged and nothing is
		// broadcast.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<NoticeInfo>> ri = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<List<NoticeInfo>>>() {
						}.getType());
				List<NoticeInfo> listNotice = ri.getEntity();
				Intent intent = new Intent(ACTION_NOTICE);
				intent.putExtra(EXTRA_NOTICE_DATA,
						listNotice == null ? "" : gson.toJson(listNotice));
				sendBroadcast(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Log.e(LOG_TAG, String.format("连接服务出错，错误号： %1$s，错误： %2$s",
					status.getCode(), status.getError()));
		}
	}
}
