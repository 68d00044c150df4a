package com.daldevia.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.userinterface.IMyCartEditDialogOK;

/**
 * 修改购物车商品数量的弹框：显示单价，输入数量，确定后把数量交给调用者。
 */
public class MyCartEditDialog extends Dialog implements View.OnClickListener {

	private TextView txtPrice, txtCount;
	private MyCartEditInput editInput;
	private Button btnOK, btnCancel;

	private IMyCartEditDialogOK iMyCartEditDialogOK;

	public MyCartEditDialog(Context context) {
		super(context, R.style.mydialogstyle);
		setContentView(R.layout.mycarteditdialog);
		txtPrice = (TextView) findViewById(R.id.mycarteditdialog_price);
		txtCount = (TextView) findViewById(R.id.mycarteditdialog_count);
		editInput = (MyCartEditInput) findViewById(R.id.mycarteditdialog_input);
		btnOK = (Button) findViewById(R.id.mycarteditdialog_ok);
		btnCancel = (Button) findViewById(R.id.mycarteditdialog_cancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * 显示弹框
	 * 
	 * @param num
	 *            当前数量
	 * @param price
	 *            单价文字
	 * @param saleMiniQty
	 *            起售量
	 * @param incrementQty
	 *            增量
	 * @param unit
	 *            单位
	 * @param isWeight
	 *            是否称重商品（1是）
	 */
	public void show(double num, String price, double saleMiniQty,
			double incrementQty, String unit, int isWeight) {
		if (unit == null)
			unit = "";
		txtPrice.setText(String.format("%1$s/%2$s", price, unit));
		txtCount.setText(String.format("数量（%1$s起售）", MyCartEdit.formatNum(saleMiniQty) + unit));
		editInput.setSaleQty(saleMiniQty, incrementQty, isWeight);
		editInput.setNum(num);
		show();
	}

	/**
	 * 设置确定事件
	 */
	public void setonMyCartEditDialogOKListener(IMyCartEditDialogOK iDialogOK) {
		this.iMyCartEditDialogOK = iDialogOK;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.mycarteditdialog_ok:
				double num = editInput.getNum();
				dismiss();
				if (iMyCartEditDialogOK != null)
					iMyCartEditDialogOK.onMyCartEditDialogOK(num);
				break;
			case R.id.mycarteditdialog_cancel:
				dismiss();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
