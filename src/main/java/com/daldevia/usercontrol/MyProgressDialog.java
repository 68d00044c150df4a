package com.daldevia.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.daldevia.R;

/**
 * 进度对话框：转动的加载图标和一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private TextView txtMessage;

	public MyProgressDialog(Context context) {
		super(context, R.style.myprogressdialogstyle);
		setContentView(R.layout.myprogressdialog);
		txtMessage = (TextView) findViewById(R.id.myprocessdialog_loadingmsg);
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String message) {
		txtMessage.setText(message);
	}
}
