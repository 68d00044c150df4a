/*
 * Shows the feedback layout with a back button that closes the screen.
 */
package com.daldevia.app.people;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;

/**
 * 反馈界面
 * 
 * */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/** 顶部后退按钮 */
	private static final int btnbackId = R.id.feedback_title_back;

	/** 日志记录 */
	private static final String LOG_TAG = FeedbackActivity.class.getName();

	// 界面控件var
	private Button btnback;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The layout must be set before initButton looks up the back button.
			setContentView(R.layout.activity_feedback);
			initButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		btnback = (Button)findViewById(btnbackId);
		btnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			// The back button is the only id handled; clicks on any other view fall through and do
			// nothing.
			case btnbackId:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
