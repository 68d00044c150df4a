/*
 * Shows the new-version dialog and reacts to the user's choice. DoNewVersionUpdate fills the
 * dialog with the installed version name and with the new version name, size and change notes from
 * MyApplication.ConfigMap. Confirming starts DownLoadService with the download URL. Cancelling can
 * record the version as ignored. Either path then calls the listener's OnFail, so OnFail marks the
 * end of the dialog flow and not only an error.
 */
package com.daldevia.basic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.daldevia.model.IssuedConfiguration;
import com.daldevia.service.DownLoadService;
import com.daldevia.usercontrol.MyUpdateDialog;
import com.daldevia.userinterface.IMyUpdateDialogCancel;
import com.daldevia.userinterface.IMyUpdateDialogOK;
import com.daldevia.util.LocalAppInfoManager;

/**
 * 版本更新
 */
public class UpdateManager {
	
	private Context mContext;
	/**
	 * 新版本号
	 */
	private int mNewVerCode;

	private ProgressDialog pBar;

	private OnUpdateListener mOnUpdateListener;

	/**
	 * Handed straight to the dialog's show call; this class does not read it otherwise.
	 */
	private boolean mIsIgnoreshow;

	/**
	 * @param context
	 * @param listener
	 *            监听操作结果
	 * @param newverCode
	 *            新版本的版本号
	 * @param isIgnoreshow
	 *            是否忽略多次提示
	 */
	public UpdateManager(Context context, OnUpdateListener listener,
			int newverCode, boolean isIgnoreshow) {
		mContext = context;
		mOnUpdateListener = listener;
		mNewVerCode = newverCode;
		mIsIgnoreshow = isIgnoreshow;
	}

	/**
	 * 更新详细信息弹框
	 */
	public void DoNewVersionUpdate() {
		String oldVerName = LocalAppInfoManager.getVerName(mContext);
		String newVerName = "";
		String updateSize = "";
		String updateContent = "";
		IssuedConfiguration config = (IssuedConfiguration) MyApplication.ConfigMap.get("androidversionname");
		// A missing config entry or null value leaves the matching field as an empty string, so
		// the dialog still opens.
		if (config != null && config.getValue() != null) {
			newVerName = config.getValue();
		}
		MyUpdateDialog updateDialog = new MyUpdateDialog(mContext);
		updateDialog.setonMyUpdateDialogOKListener(new IMyUpdateDialogOK() {
			@Override
			public void onMyUpdateDialogOK() {
				pBar = new ProgressDialog(mContext);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				DownUpdateFile();
			}
		});
		updateDialog
				.setonMyUpdateDialogCancelListener(new IMyUpdateDialogCancel() {
					@Override
					public void onMyUpdateDialogCancel(boolean IsIgnore) {
						if (IsIgnore) {
							// The stored code is the mNewVerCode given to the constructor, not a
							// value read from the config.
							LoginManager.SetIgnoreVersionCode(mNewVerCode);
						}
						UpdateFail();
					}
				});
		config = (IssuedConfiguration) MyApplication.ConfigMap.get("androidupdatesize");
		if (config != null && config.getValue() != null) {
			updateSize = config.getValue();
		}
		config = (IssuedConfiguration) MyApplication.ConfigMap.get("androidupdatecontent");
		if (config != null && config.getValue() != null) {
			updateContent = config.getValue();
		}
		updateDialog.show(oldVerName, newVerName, updateSize, updateContent,
				mIsIgnoreshow);
	}

	/**
	 * 下载更新文件，使用服务来下载
	 */
	private void DownUpdateFile() {
		try {
			// A missing download-URL entry makes this cast-and-get throw; the exception is printed
			// and the service is not started.
			String url = ((IssuedConfiguration) MyApplication.ConfigMap.get("androidnewversiondownloadurl")).getValue();
			Intent intent = new Intent(mContext, DownLoadService.class);
			intent.putExtra("request_url", url);
			mContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the service started, so the listener hears OnFail right after the
		// download is handed off.
		UpdateFail();
	}

	private void UpdateFail() {
		if (mOnUpdateListener != null) {
			mOnUpdateListener.OnFail();
		}
	}

}
