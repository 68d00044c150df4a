/*
 * A started service that downloads one file on a worker thread and reports to a Handler that runs
 * on the main thread, since a service is constructed there. The handler updates one notification
 * built by initNotification, and on success starts the installer and stops the service. The
 * notification fields must be set before showProgress or any handler message runs, so
 * onStartCommand calls initNotification first. The downloading flag is read and written only on
 * the main thread, in onStartCommand and the handler.
 */
package com.daldevia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.daldevia.R;
import com.daldevia.basic.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: downloads the installation file named by the extra "request_url" (UpdateManager) to
 * MyApplication.LocalFile/daldevia.apk, shows the progress in a notification (layout
 * notify_content), and opens the installer when the file is complete.
 */
public class DownLoadService extends Service {

	/** The file name PortalActivity and SettingActivity install from. */
	public static final String APK_NAME = "daldevia.apk";

	/**
	 * The same id is used by every notify and by cancel, so each progress update replaces the one
	 * notification rather than adding another.
	 */
	private static final int NOTIFY_ID = 0x7f0f0001;
	private static final String CHANNEL_ID = "download";

	/**
	 * Message codes from the worker thread: PROGRESS carries the percentage in arg1, FINISH
	 * carries the written File in obj, and FAIL carries nothing.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_FAIL = 3;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews contentView;
	/**
	 * Set when a download starts and cleared only by FINISH or FAIL, so any start command arriving
	 * in between is ignored.
	 */
	private boolean downloading;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				showProgress("正在下载 " + msg.arg1 + "%", msg.arg1);
				break;
			case MSG_FINISH:
				// Clearing the flag lets a later start command begin a new download.
				downloading = false;
				notificationManager.cancel(NOTIFY_ID);
				install((File) msg.obj);
				stopSelf();
				break;
			case MSG_FAIL:
				downloading = false;
				// The failure notification is no longer ongoing, so the user can dismiss it;
				// showProgress posts it again with that change.
				builder.setOngoing(false);
				showProgress("下载失败", 0);
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One download at a time; a second request while it runs is dropped.
		if (intent != null && !downloading) {
			String url = intent.getStringExtra("request_url");
			downloading = true;
			initNotification();
			showProgress("正在下载 0%", 0);
			download(url, new File(MyApplication.LocalFile, APK_NAME));
		}
		// Not sticky: if the process is killed, the service is not restarted with a null intent to
		// resume the download.
		return START_NOT_STICKY;
	}

	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId(CHANNEL_ID);
		}
		contentView = new RemoteViews(getPackageName(), R.layout.notify_content);
		contentView.setImageViewResource(R.id.notify_image, R.drawable.ic_launcher);
		builder.setSmallIcon(R.drawable.ic_launcher).setTicker("开始下载")
				.setOngoing(true).setContent(contentView);
	}

	private void showProgress(String title, int progress) {
		contentView.setTextViewText(R.id.notify_title, title);
		// The bar's maximum is 100, so progress is a percentage from 0 to 100.
		contentView.setProgressBar(R.id.notify_progresbar, 100, progress, false);
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}

	/**
	 * Downloads on its own thread and reports the percentage (each time it grows), the finished
	 * file or the failure to the handler.
	 */
	private void download(final String url, final File file) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// A connect or read that stalls longer than 15 seconds throws; the catch below
					// turns that into FAIL.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Any status other than 200 is reported as a failure, and nothing is written
					// to the file.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						handler.sendEmptyMessage(MSG_FAIL);
						return;
					}
					// This is -1 when the server sends no length; no progress messages are sent
					// then, and the notification stays at 0% until FINISH.
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int count = 0;
						int lastPercent = 0;
						int len;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							count += len;
							if (total > 0) {
								// The multiplication is done in long so large files do not
								// overflow int; for example, 1,000,000 of 4,000,000 bytes gives
								// 25.
								int percent = (int) (count * 100L / total);
								// Only a larger percentage is sent, so at most 100 progress
								// messages arrive however many 8 KB reads there are.
								if (percent > lastPercent) {
									lastPercent = percent;
									handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
								}
							}
						}
					} finally {
						fos.close();
						is.close();
					}
					// FINISH is sent only after both streams are closed, so the installer sees the
					// complete file.
					handler.sendMessage(handler.obtainMessage(MSG_FINISH, file));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 安装: opens the downloaded file in the package installer.
	 */
	private void install(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// The service has no activity task of its own, so the installer must be started in a
			// new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
