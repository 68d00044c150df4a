/*
 * Shows the notification preferences as four checkboxes, loaded from the settings object held by
 * MyApplication and written back when the screen is left by the back button or the back key. Only
 * the open checkbox has a change listener; it shows or hides the detail layout that holds the
 * sound, vibrate and lights options. initView must run after setContentView, because it looks up
 * the views and then calls setView, which reads and sets the checkboxes.
 */
package com.daldevia.app.people;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NotifySettingInfo;

public class NotifySettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String LOG_TAG = NotifySettingActivity.class
			.getName();
	
	private static final int btnbackid = R.id.notifysetting_btn_back;
	
	private static final int openid = R.id.notifysetting_open_itemradio;
	private static final int soundid = R.id.notifysetting_sound_itemradio;
	private static final int vibrateid = R.id.notifysetting_vibrate_itemradio;
	private static final int lightsid = R.id.notifysetting_lights_itemradio;
	private static final int detaillayoutid = R.id.notifysetting_detail_layout;
	
	private Button btnback;

	
	private CheckBox open;
	private CheckBox sound;
	private CheckBox vibrate;
	private CheckBox lights;
	private LinearLayout detaillayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_notifysetting);
			
			// 初始化控件
			initView();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initView(){
		//打开通知
		open = (CheckBox) findViewById(openid);
		// The listener is attached before setView applies the stored values, so loading a state
		// that differs from the current one already runs showDetail through onCheckedChanged.
		open.setOnCheckedChangeListener(this);
		//声音
		sound = (CheckBox) findViewById(soundid);
		//震动
		vibrate = (CheckBox) findViewById(vibrateid);
		//闪烁
		lights = (CheckBox) findViewById(lightsid);
		//通知详细布局
		detaillayout = (LinearLayout) findViewById(detaillayoutid);
		//初始化按钮
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);
		
		setView();
	}
	
	/**
	 * Copies the stored flags onto the checkboxes. setChecked fires onCheckedChanged only when the
	 * state really changes, so the final showDetail call is what sets the detail layout when open
	 * keeps its current state.
	 */
	private void setView()
	{
		//取得存储的对象
		NotifySettingInfo notifySettingInfo = MyApplication.getNotifySettingInfo();
		
		// With nothing stored yet, open and sound default to on, while vibrate and lights take
		// whatever a freshly constructed NotifySettingInfo holds.
		if(notifySettingInfo == null)
		{
			notifySettingInfo = new NotifySettingInfo();
			notifySettingInfo.setOpen(true);
			notifySettingInfo.setSound(true);
		}
				
		//设置 打开通知
		open.setChecked(notifySettingInfo.isOpen());
		//设置 声音
		sound.setChecked(notifySettingInfo.isSound());
		//设置 震动
		vibrate.setChecked(notifySettingInfo.isVibrate());
		//设置 闪烁
		lights.setChecked(notifySettingInfo.isLights());
		//设置 显隐详细布局
		showDetail(open.isChecked());
	}
	
	/**
	 * Builds a new object from all four checkbox states instead of editing the stored one, so the
	 * stored settings are replaced as a whole.
	 */
	private void saveSetting(){
		NotifySettingInfo notifySettingInfo = new NotifySettingInfo();
		
		//设置 打开通知
		notifySettingInfo.setOpen(open.isChecked());
		//设置 声音
		notifySettingInfo.setSound(sound.isChecked());
		//设置 震动
		notifySettingInfo.setVibrate(vibrate.isChecked());
		//设置 闪烁
		notifySettingInfo.setLights(lights.isChecked());
		
		MyApplication.setNotifySettingInfo(notifySettingInfo);
	}
	
	/**
	 * Both exit paths here, the back button and the back key, come through this method, so the
	 * settings are saved before finish.
	 */
	private void ReturnBack() {
		saveSetting();
		finish();
	}
	
	private void showDetail(boolean isShow)
	{
		// GONE rather than INVISIBLE, so the hidden sub-options take up no space.
		if(isShow)
			detaillayout.setVisibility(View.VISIBLE);
		else 
			detaillayout.setVisibility(View.GONE);			
	}


	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			
			case btnbackid:
				ReturnBack();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Only the first key-down of a back press (repeat count 0) is handled, so holding the key does
	 * not save and finish twice; returning true stops the default back handling, which would
	 * finish without saving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			ReturnBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Only the open checkbox registers this listener, which is why the switch has a single case.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			int id = buttonView.getId();
			switch (id) {
			case openid:
				//处理通知详细布局
				showDetail(isChecked);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
