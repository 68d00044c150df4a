package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.userinterface.ISelectDialogListener;

import java.util.List;

/**
 * 选择弹框的选项列表：每个文字一行，点击后按从1开始的序号通知调用者。
 */
public class SelectDialog extends LinearLayout {

	private Context mContext;
	private ISelectDialogListener iSelectDialogListener;

	public SelectDialog(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public SelectDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 按文字列表生成选项
	 */
	public void initView(List<String> listString) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < listString.size(); i++) {
			View itemView = inflater.inflate(R.layout.selectdialogitem, this, false);
			TextView txtItem = (TextView) itemView.findViewById(R.id.selectdialog);
			txtItem.setText(listString.get(i));
			final int type = i + 1;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iSelectDialogListener != null)
						iSelectDialogListener.onSelect(type);
				}
			});
			addView(itemView);
		}
	}

	/**
	 * 设置选择事件
	 */
	public void onSelectDialogListener(ISelectDialogListener listener) {
		this.iSelectDialogListener = listener;
	}
}
