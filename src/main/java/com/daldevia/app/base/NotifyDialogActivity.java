/*
 * Shows a pending push message as a dialog. onCreate takes the stored push content and clears it
 * so it appears once. Empty content, or content that PushIntent cannot parse, closes the screen. A
 * read event is logged for the parsed notification. OK opens its target through PushIntent and
 * closes; Cancel just closes.
 */
package com.daldevia.app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.basic.ActionOpenManager;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NotificationInfo;
import com.daldevia.model.util.MKTLogType;
import com.daldevia.model.util.MKTOperationLogType;
import com.daldevia.push.PushIntent;

public class NotifyDialogActivity extends BaseActivity implements View.OnClickListener{

	private Button btnOK;
	private Button btnCancel;
	private TextView txtTitle;
	private TextView txtContent;
	private String content;


	/**
	 * IDs are kept as static final constants so they can serve as case labels in onClick.
	 */
	private static final int btnokid = R.id.mydialog_ok;
	private static final int btncancelid = R.id.mydialog_cancel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_notifydialog);
			content = LoginManager.getBaiduPushContent();
			// Cleared right after reading so the same message is not shown again.
			LoginManager.setBaiduPushContent("");
			if(content != null && !content.equals("")){
				initView();
				showView();
			} else {
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初期化
	 */
	private void initView() {
		btnOK = (Button) findViewById(btnokid);
		btnOK.setOnClickListener(this);

		btnCancel = (Button) findViewById(btncancelid);
		btnCancel.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.mydialog_title);
		txtContent = (TextView) findViewById(R.id.mydialog_content);
	}

	private void showView(){
		PushIntent pushIntent = new PushIntent();
		NotificationInfo notificationInfo = pushIntent.getNotificationInfo(content);
		if(notificationInfo == null){
			this.finish();
			return;
		}
		ActionOpenManager manager = new ActionOpenManager();
		// Records that this notification was read, keyed by its number, before its title and
		// description are shown.
		manager.reportMKTOperationLog(this,MKTLogType.Notify,MKTOperationLogType.Read,notificationInfo.getSysNo(),"");
		txtTitle.setText(notificationInfo.getTitle());
		txtContent.setText(notificationInfo.getDescription());
	}

	/**
	 * 当系统处于运行状态时，处始化Activity所需的Intent。
	 */
	@SuppressWarnings("unused")
	private void handleIntent() {
		if(MyApplication.IsNotificationAction){
			MyApplication.IsNotificationAction = false;
			PushIntent pushIntent = new PushIntent();
			String content = LoginManager.getBaiduPushContent();
			LoginManager.setBaiduPushContent("");
			pushIntent.showPushIntent(this, content);
		}
	}

	private void showDetail(){
		PushIntent pushIntent = new PushIntent();
		// Uses the raw content kept from onCreate, then closes the dialog.
		pushIntent.showPushIntent(this, content);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case btncancelid:
				finish();
				break;
			case btnokid:
				showDetail();
				break;
		}
	}

}
