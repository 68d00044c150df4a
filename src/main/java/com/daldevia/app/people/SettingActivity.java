/*
 * Settings screen with rows for cache clearing, update check, notification settings, about,
 * feedback and FAQ, plus back and logout buttons, all dispatched by view id in one onClick.
 * onCreate wires the views and sets the version text and update badge once, by comparing the
 * installed version code with the newest known one. onResume refreshes the notification label each
 * time, so changes made in NotifySettingActivity show on return. CallbackDownUpdateFile, when it
 * receives a file, hands the saved APK to the system installer.
 */
package com.daldevia.app.people;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.OnUpdateListener;
import com.daldevia.basic.UpdateManager;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.LocalAppInfoManager;
import com.daldevia.util.ajax.AjaxUrl;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final int aboutlayoutId = R.id.setting_about_layout;

	private static final int updateCheckLayoutId = R.id.setting_updatecheck_layout;

	private static final int versionLayoutId = R.id.setting_version_layout;
	private static final int feedbackLayoutId = R.id.people_feedback_layout;

	private static final int cacheLayoutId = R.id.setting_cache_layout;

	private static final int problemLayoutId = R.id.setting_problem_layout;
	
	private static final int notifylayoutId = R.id.setting_notify_layout;

	private static final int btnbackId = R.id.setting_title_back;
	private static final int btnexitid = R.id.setting_btn_exit;
	private Button btnback;
	private ImageButton btnexit;

	private static final String LOG_TAG = SettingActivity.class.getName();

	private RelativeLayout updateCheckLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout aboutlayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout problemLayout;
	private RelativeLayout notifylayout;
	
	private BadgeView badgeViewUpdate ;
	
	private TextView notifyFlag;

	/**
	 * Ignores both outcomes; checkUpdate passes it to UpdateManager.
	 */
	private OnUpdateListener listener = new OnUpdateListener() {
		@Override
		public void OnSuccess() {
		}

		@Override
		public void OnFail() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_setting);
			
			// 初始化按钮
			initButton();
			
			// 初始化View
			initView();
			
			//显示更新
			showUpdateBadge();


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	/**
	 * The label is set here rather than in onCreate so that it follows edits made on the
	 * notification screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			//显示通知状态
			showNotifyFlag();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	// 初始化View
	private void initView() {
		//清除缓存
		cacheLayout = (RelativeLayout) findViewById(cacheLayoutId);
		cacheLayout.setOnClickListener(this);
		//版本
		versionLayout = (RelativeLayout) findViewById(versionLayoutId);
		versionLayout.setOnClickListener(this);
		//版本升级
		updateCheckLayout = (RelativeLayout) findViewById(updateCheckLayoutId);
		updateCheckLayout.setOnClickListener(this);
		//推送设置
		notifylayout = (RelativeLayout) findViewById(notifylayoutId);
		notifylayout.setOnClickListener(this);
		notifyFlag = (TextView) findViewById(R.id.setting_notify_textflag);
		
		//关于App
		aboutlayout = (RelativeLayout) findViewById(aboutlayoutId);
		aboutlayout.setOnClickListener(this);
		//用户反馈
		feedbackLayout = (RelativeLayout) findViewById(feedbackLayoutId);
		feedbackLayout.setOnClickListener(this);
		//常见问题
		problemLayout = (RelativeLayout) findViewById(R.id.setting_problem_layout);
		problemLayout.setOnClickListener(this);
	}

	/**
	 * A missing settings object counts as notifications on, matching the defaults
	 * NotifySettingActivity shows when nothing is stored; only an explicit off shows the off
	 * label.
	 */
	private void showNotifyFlag() {
		if(MyApplication.getNotifySettingInfo() == null 
				|| MyApplication.getNotifySettingInfo().isOpen())
			notifyFlag.setText("");
		else 
			notifyFlag.setText("关闭");			
	}

	/**
	 * If the newest known version code is higher than the installed one, for example 12 against
	 * 10, the badge shows and the check row gets the update text. Otherwise the badge is hidden
	 * and the version row shows the installed version name, so each case writes only one of the
	 * two text views.
	 */
	private void showUpdateBadge(){
		//版本升级提示标记 
		int  newVerCode = LocalAppInfoManager.getnewVerCode();
		int currentVersion = LocalAppInfoManager.getVerCode(this);
		
		BadgeView badgeViewUpdate = (BadgeView) findViewById(R.id.setting_updateversion_textred);
		if (currentVersion < newVerCode) {
			badgeViewUpdate.setVisibility(View.VISIBLE);
			
			TextView txtCheckupdate = (TextView) findViewById(R.id.setting_updatecheck_text);
			txtCheckupdate.setText("版本更新");
		} else {
			badgeViewUpdate.setVisibility(View.GONE);
			
			TextView txtVersion = (TextView) findViewById(R.id.setting_updateversion_text);
			txtVersion.setText(String.format("当前版本：V%1$s", MyApplication.LocalAppInfo.getVerName()));
		}
	}

	// 初始化按钮
	private void initButton() {
		btnback = (Button) findViewById(btnbackId);
		btnback.setOnClickListener(this);

		btnexit = (ImageButton) findViewById(btnexitid);
		btnexit.setOnClickListener(this);

		// Logout is hidden when nobody is logged in or the user is a temporary one.
		if (!CheckLogin.checkLogin() || CheckLogin.isTempUser())
			btnexit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {

			case btnbackId:
				finish();
				break;
			case updateCheckLayoutId:
				checkUpdate();
				break;
			case feedbackLayoutId:
				toFeedback();
				break;
			case aboutlayoutId:
				toAboutApp();
				break;
			case cacheLayoutId:
				clearCache();
				break;
			// Logout clears the session, goes to the home screen through the inherited
			// ToHomeActivity, then closes this screen.
			case btnexitid:
				clearUser();
				ToHomeActivity(true);
				finish();
				break;
			case problemLayoutId:
				toProblem();
				break;
			case notifylayoutId:
				// Notification settings open only when checkLogin(this) passes, the same gate used
				// for feedback.
				if(CheckLogin.checkLogin(this))
					toNotifySetting();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void toFeedback() {
		if (CheckLogin.checkLogin(this)) {
			Intent it = new Intent(this, WebViewActivity.class);
			// The session id and fromapp=1 are added with a leading &, while the FAQ URL passes
			// its parameter with a leading ?.
			String url = AjaxUrl.getWebUrl("feedbackservice", 
					String.format("&sessionId=%1$s&fromapp=1", MyApplication.LoginCustomer.getSessionID()));
			
			it.putExtra("Url", url);
			it.putExtra("Title", "意见反馈");
			startActivity(it);
		}
	}

	private void toProblem() {
		Intent it = new Intent(this, WebViewActivity.class);
		String url = AjaxUrl.getWebUrl("problemservice", "?fromapp=1");
		it.putExtra("Url", url);
		it.putExtra("Title", "常见问题");
		startActivity(it);
	}
	
	private void toNotifySetting(){
		Intent it = new Intent(this, NotifySettingActivity.class);
		startActivity(it);
	}

	/**
	 * Logout only nulls the session id and saves the customer through LoginManager; the customer
	 * object in MyApplication stays in place.
	 */
	private void clearUser() {
		MyApplication.LoginCustomer.setSessionID(null);
		LoginManager.SetActiveCustome(MyApplication.LoginCustomer);
	}

	private void toAboutApp() {
		Intent it = new Intent(this, AboutAppActivity.class);
		startActivity(it);
	}
	
	private void toAbout() {
		Intent it = new Intent(this, WebViewActivity.class);
		
		String url = AjaxUrl.getWebUrl("aboutusservice", "?fromapp=1");
		
		it.putExtra("Url", url);
		it.putExtra("Title", "关于我们");
		startActivity(it);
	}

	/**
	 * The file cache is cleaned asynchronously and the bitmap cache is cleared, so the toast can
	 * appear before the files are gone.
	 */
	private void clearCache() {
		AQUtility.cleanCacheAsync(this);
		BitmapAjaxCallback.clearCache();

		Toast.makeText(this, "清除缓存完成", Toast.LENGTH_SHORT).show();
	}

	private void showVersion() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("当前版本")
				.setMessage(MyApplication.LocalAppInfo.getVerName())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	/**
	 * A newest code equal to or lower than the installed one only shows the up-to-date dialog;
	 * otherwise UpdateManager runs with the newest code. Any exception closes the settings screen.
	 */
	private void checkUpdate() {
		try {
			
			int newVerCode = LocalAppInfoManager.getnewVerCode();
			int currentVersion = LocalAppInfoManager.getVerCode(this);
			
			if (newVerCode <= currentVersion) {

				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("新版本检测")
						.setMessage("当前已是最新版本")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				dialog.show();

			} else {
				UpdateManager updateManager = new UpdateManager(
						SettingActivity.this, listener, newVerCode, false);
				updateManager.DoNewVersionUpdate();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}

	/**
	 * A null file means nothing was downloaded, so nothing happens.
	 */
	public void CallbackDownUpdateFile(String url, File file, AjaxStatus status) {
		if (file != null) {
			UpdateApp();
		}
	}
	
	/**
	 * Opens daldevia.apk in MyApplication.LocalFile through ACTION_VIEW with the package-archive
	 * MIME type, which passes it to the system installer; the name must match the file the
	 * download saved.
	 */
	private void UpdateApp(){
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(new File(MyApplication.LocalFile,
	        			"daldevia.apk")), "application/vnd.android.package-archive");
	        
	        startActivity(intent); 
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
