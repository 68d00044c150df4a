/*
 * Keeps the quantity as a double that the buttons change by incrementQty, rounded to two decimals
 * so that fractional steps do not build up error. The minus button works only while one more step
 * stays at or above saleMiniQty, and showNum keeps its enabled state in line with that same test.
 * Only button changes go through changeNum and notify the listener; setNum and setSaleQty only
 * redisplay.
 */
package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.userinterface.ICartNumChange;
import com.daldevia.userinterface.ICartNumClick;

/**
 * 购物车数量控件：减号、数量、加号。数量按起售量和增量变化，不小于起售量；
 * 点击数量时通知调用者（由其弹出输入框）。
 */
public class MyCartEdit extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private Button btnSub, btnAdd;
	private TextView txtNum;

	private double num = 1;
	private double saleMiniQty = 1; // 起售量
	private double incrementQty = 1; // 增量
	private String unit = "";

	private ICartNumChange iCartNumChange;
	private ICartNumClick iCartNumClick;

	public MyCartEdit(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MyCartEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mycartedit, this);
		btnSub = (Button) findViewById(R.id.cartedit_btnsub);
		btnAdd = (Button) findViewById(R.id.cartedit_btnadd);
		txtNum = (TextView) findViewById(R.id.cartedit_num);
		btnSub.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		txtNum.setOnClickListener(this);
		// With the defaults (quantity 1, minimum 1, step 1), one step down gives 0, so minus
		// starts out disabled.
		showNum();
	}

	/**
	 * 设置数量（不触发数量变化事件）
	 */
	public void setNum(double num) {
		// The value is shown as given, neither checked against the minimum nor rounded.
		this.num = num;
		showNum();
	}

	public double getNum() {
		return num;
	}

	/**
	 * 设置起售量、增量和单位
	 */
	public void setSaleQty(double saleMiniQty, double incrementQty, String unit) {
		this.saleMiniQty = saleMiniQty;
		this.incrementQty = incrementQty;
		this.unit = unit == null ? "" : unit;
		showNum();
	}

	/**
	 * 设置数量变化事件
	 */
	public void setonCartNumChangeListener(ICartNumChange iNumChange) {
		this.iCartNumChange = iNumChange;
	}

	/**
	 * 设置点击数量事件
	 */
	public void setonCartNumClickListener(ICartNumClick iNumClick) {
		this.iCartNumClick = iNumClick;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.cartedit_btnsub:
				// 已到起售量时不再减少
				if (round(num - incrementQty) >= saleMiniQty) {
					changeNum(round(num - incrementQty));
				}
				break;
			case R.id.cartedit_btnadd:
				// There is no upper limit on the quantity.
				changeNum(round(num + incrementQty));
				break;
			case R.id.cartedit_num:
				if (iCartNumClick != null)
					iCartNumClick.onCartNumClick();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeNum(double newNum) {
		num = newNum;
		showNum();
		if (iCartNumChange != null)
			iCartNumChange.onCartNumChange(num);
	}

	private void showNum() {
		txtNum.setText(formatNum(num) + unit);
		btnSub.setEnabled(round(num - incrementQty) >= saleMiniQty);
	}

	/**
	 * 去掉小数增量累加产生的误差（保留两位小数）
	 */
	static double round(double value) {
		// Removes float error, for example 0.1 + 0.2 = 0.30000000000000004, which becomes 30
		// hundredths and then 0.3.
		return Math.round(value * 100) / 100.0;
	}

	/**
	 * 整数不显示小数部分
	 */
	static String formatNum(double value) {
		value = round(value);
		// For example, 2.0 is shown as "2" and 1.5 as "1.5".
		if (value == Math.floor(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}
}
