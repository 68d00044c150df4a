package com.daldevia.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.userinterface.IMyDialogCancel;
import com.daldevia.userinterface.IMyDialogOK;

/**
 * 支付后的分享红包弹框：红包说明，“分享红包”和“关闭”。
 */
public class MyShareRedPaperDialog extends Dialog implements View.OnClickListener {

	private TextView txtNote;
	private Button btnOK, btnClose;

	private IMyDialogOK iMyDialogOK;
	private IMyDialogCancel iMyDialogCancel;

	public MyShareRedPaperDialog(Context context) {
		super(context, R.style.mydialogstyle);
		setContentView(R.layout.myshareredpaperdialog);
		txtNote = (TextView) findViewById(R.id.myshareredpaperdialog_note);
		btnOK = (Button) findViewById(R.id.myshareredpaperdialog_ok);
		btnClose = (Button) findViewById(R.id.myshareredpaperdialog_close);
		btnOK.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}

	/**
	 * 设置“分享红包”事件
	 */
	public void setonMyDialogOKListener(IMyDialogOK iDialogOK) {
		this.iMyDialogOK = iDialogOK;
	}

	/**
	 * 设置“关闭”事件
	 */
	public void setonMyDialogCancelListener(IMyDialogCancel iDialogCancel) {
		this.iMyDialogCancel = iDialogCancel;
	}

	/**
	 * 显示弹框
	 * 
	 * @param note
	 *            红包说明
	 */
	public void show(String note) {
		txtNote.setText(note);
		show();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.myshareredpaperdialog_ok:
				dismiss();
				if (iMyDialogOK != null)
					iMyDialogOK.onMyDialogOK();
				break;
			case R.id.myshareredpaperdialog_close:
				dismiss();
				if (iMyDialogCancel != null)
					iMyDialogCancel.onMyDialogCancel();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
