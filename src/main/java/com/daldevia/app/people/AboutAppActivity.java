package com.daldevia.app.people;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.wxutil.WechatShare;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = AboutAppActivity.class.getName();
	private static final int btnbackid = R.id.aboutapp_title_back;
	private Button btnback;

	private TextView txtversion;
	private ImageButton btnshare;
	private TextView txtcopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_aboutapp);
			initView();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			WechatShare.unset(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initView() {
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		txtversion = (TextView) findViewById(R.id.aboutapp_version);
		txtcopy = (TextView) findViewById(R.id.aboutapp_copy);

		// The version name from MyApplication.LocalAppInfo replaces %1$s, so a version name of 2.1
		// ends the line with V2.1.
		txtversion.setText(String.format("版本号：For Android V%1$s",
				MyApplication.LocalAppInfo.getVerName()));

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strYaer = formatter.format(curDate);
		txtcopy.setText(String.format("Copyright©2014-%1$s", strYaer));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case btnbackid:
			finish();
			break;
		default:
			break;
		}
	}

}
