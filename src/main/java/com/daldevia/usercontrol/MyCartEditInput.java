package com.daldevia.usercontrol;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldevia.R;
import com.daldevia.model.util.YNStatus;

/**
 * 可输入的购物车数量控件：减号、数量输入框、加号。称重商品可输入小数，数量不小于起售量。
 */
public class MyCartEditInput extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private Button btnSub, btnAdd;
	private EditText etxtNum;

	private double num = 1;
	private double saleMiniQty = 1; // 起售量
	private double incrementQty = 1; // 增量

	public MyCartEditInput(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MyCartEditInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mycarteditinput, this);
		btnSub = (Button) findViewById(R.id.carteditinput_btnsub);
		btnAdd = (Button) findViewById(R.id.carteditinput_btnadd);
		etxtNum = (EditText) findViewById(R.id.carteditinput_num);
		btnSub.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		showNum();
	}

	public void setNum(double num) {
		this.num = num;
		showNum();
	}

	/**
	 * 输入的数量；输入无法识别时为上次的数量，小于起售量时为起售量
	 */
	public double getNum() {
		try {
			num = MyCartEdit.round(Double.parseDouble(etxtNum.getText().toString().trim()));
		} catch (NumberFormatException e) {
		}
		if (num < saleMiniQty) {
			num = saleMiniQty;
		}
		return num;
	}

	/**
	 * 设置起售量、增量；isWeight为1（称重商品）时可输入小数
	 */
	public void setSaleQty(double saleMiniQty, double incrementQty, int isWeight) {
		this.saleMiniQty = saleMiniQty;
		this.incrementQty = incrementQty;
		if (isWeight == YNStatus.Yes) {
			etxtNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			etxtNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		showNum();
	}

	@Override
	public void onClick(View v) {
		try {
			double current = getNum();
			switch (v.getId()) {
			case R.id.carteditinput_btnsub:
				// 已到起售量时不再减少
				if (MyCartEdit.round(current - incrementQty) >= saleMiniQty) {
					num = MyCartEdit.round(current - incrementQty);
				}
				break;
			case R.id.carteditinput_btnadd:
				num = MyCartEdit.round(current + incrementQty);
				break;
			}
			showNum();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNum() {
		etxtNum.setText(MyCartEdit.formatNum(num));
		etxtNum.setSelection(etxtNum.getText().length());
	}
}
