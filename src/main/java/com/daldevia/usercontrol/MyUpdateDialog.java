package com.daldevia.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.userinterface.IMyUpdateDialogCancel;
import com.daldevia.userinterface.IMyUpdateDialogOK;

/**
 * 新版本提示弹框：当前版本、新版本、更新大小、更新内容，可选“不再提示此版本”。
 * 只能用“立即更新”或“以后再说”关闭，调用者总能得到结果。
 */
public class MyUpdateDialog extends Dialog implements View.OnClickListener {

	private TextView txtCurrentVerName, txtVerName, txtVerSize, txtVerContent;
	private CheckBox chkIgnore;
	private Button btnOK, btnCancel;

	private IMyUpdateDialogOK iMyUpdateDialogOK;
	private IMyUpdateDialogCancel iMyUpdateDialogCancel;

	public MyUpdateDialog(Context context) {
		super(context, R.style.mydialogstyle);
		setContentView(R.layout.myupdatedialog);
		setCancelable(false);
		txtCurrentVerName = (TextView) findViewById(R.id.myupdatedialog_currentvername);
		txtVerName = (TextView) findViewById(R.id.myupdatedialog_vername);
		txtVerSize = (TextView) findViewById(R.id.myupdatedialog_versize);
		txtVerContent = (TextView) findViewById(R.id.myupdatedialog_vercontent);
		chkIgnore = (CheckBox) findViewById(R.id.myupdatedialog_checkbox);
		btnOK = (Button) findViewById(R.id.myupdatedialog_ok);
		btnCancel = (Button) findViewById(R.id.myupdatedialog_cancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * 设置“立即更新”事件
	 */
	public void setonMyUpdateDialogOKListener(IMyUpdateDialogOK iDialogOK) {
		this.iMyUpdateDialogOK = iDialogOK;
	}

	/**
	 * 设置“以后再说”事件
	 */
	public void setonMyUpdateDialogCancelListener(IMyUpdateDialogCancel iDialogCancel) {
		this.iMyUpdateDialogCancel = iDialogCancel;
	}

	/**
	 * 显示弹框
	 * 
	 * @param oldVerName
	 *            当前版本名
	 * @param newVerName
	 *            新版本名
	 * @param updateSize
	 *            更新大小
	 * @param updateContent
	 *            更新内容
	 * @param isIgnoreshow
	 *            是否显示“不再提示此版本”
	 */
	public void show(String oldVerName, String newVerName, String updateSize,
			String updateContent, boolean isIgnoreshow) {
		txtCurrentVerName.setText(String.format("当前版本：%1$s", oldVerName));
		txtVerName.setText(String.format("最新版本：%1$s", newVerName));
		txtVerSize.setText(String.format("更新大小：%1$s", updateSize));
		txtVerContent.setText(updateContent);
		chkIgnore.setChecked(false);
		chkIgnore.setVisibility(isIgnoreshow ? View.VISIBLE : View.GONE);
		show();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.myupdatedialog_ok:
				dismiss();
				if (iMyUpdateDialogOK != null)
					iMyUpdateDialogOK.onMyUpdateDialogOK();
				break;
			case R.id.myupdatedialog_cancel:
				boolean isIgnore = chkIgnore.getVisibility() == View.VISIBLE && chkIgnore.isChecked();
				dismiss();
				if (iMyUpdateDialogCancel != null)
					iMyUpdateDialogCancel.onMyUpdateDialogCancel(isIgnore);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
