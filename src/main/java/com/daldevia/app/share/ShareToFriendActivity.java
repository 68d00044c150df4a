/*
 * Shows the logged-in customer's invitation web page and lets them share it to WeChat. On create,
 * and whenever MyApplication.InvitationCodeChange is set, checkInvitationCode either loads the
 * page at once or first fetches a code from the server. The loaded address is kept in url, and
 * wxShare later rewrites it into the shared link. The title-bar share button or a page link
 * containing "sharetofriend" opens the share dialog, and picking a target stores it in
 * shareTotype. When WeChat reports back, shareLog records the share under that target.
 */
package com.daldevia.app.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.bar.BarDetailActivity;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.ShareLog;
import com.daldevia.model.GetInvitationCodeResponseDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.ShareToType;
import com.daldevia.model.util.ShareType;
import com.daldevia.usercontrol.ShareDialog;
import com.daldevia.userinterface.IShareSelectListener;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WXHelper;
import com.daldevia.wxutil.WechatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareToFriendActivity extends BaseActivity implements
		WechatShare.OnWXShareResponseListener {

	private static final String LOG_TAG = BarDetailActivity.class.getName();
	private WebView mWebView;
	private String mWebViewImgUrl;
	private String mWebViewTitle;
	private String mWebViewDesc;
	private TextView titleTextView;
	private Button btnback;
	private Button btnshare;
	private ProgressBar progressBar;

	private LayoutInflater dialogInflater;
	private View dialogLayout;
	private Dialog dialog;
	private ShareDialog shareDialog;

	// 分享到微信
	private int shareTotype;

	private Ajax ajax;
	/**
	 * Address of the loaded invitation page; it stays null until showWebView runs, and wxShare
	 * builds the shared link from it.
	 */
	private String url;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_sharetofriend);
			ajax = new Ajax(this);

			initButton();
			mWebView = (WebView) findViewById(R.id.bar_webview);
			progressBar = (ProgressBar) findViewById(R.id.barweb_pb);

			// WebSettings
			WebSettings wSet = mWebView.getSettings();
			wSet.setJavaScriptEnabled(true);
			wSet.setSupportZoom(true);
			wSet.setBuiltInZoomControls(true);
			wSet.setUseWideViewPort(true);
			mWebView.getSettings().setDomStorageEnabled(true);

			checkInvitationCode();

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String murl) {
					// Any link whose address contains "sharetofriend", in any letter case, opens
					// the share dialog instead of navigating; every other link loads in this same
					// WebView. Returning true in both branches means the WebView never handles the
					// navigation itself.
					if (murl.toLowerCase().contains("sharetofriend")) {
						try {

							share();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						view.loadUrl(murl);
					}
					return true;
				}
			});

			mWebView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are not saved by the app; the address is handed to whichever app
					// handles ACTION_VIEW for it.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					// The bar is hidden once a load reaches 100 percent.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});

			// Registered here and again in onResume, and removed in onDestroy, so that WeChat
			// share results reach OnWXShareResponse.
			WechatShare.setOnWXShareResponseListener(this, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WechatShare.setOnWXShareResponseListener(this, this);

		// The flag is shared through MyApplication and is cleared after the check, so the page is
		// refreshed only once per change.
		if (MyApplication.InvitationCodeChange) {
			checkInvitationCode();
			MyApplication.InvitationCodeChange = false;
		}
	}

	private void initButton() {

		titleTextView = (TextView) findViewById(R.id.bar_title_text);
		btnback = (Button) findViewById(R.id.bar_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back steps through the page history first and leaves the screen only when there
				// is none.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					handleBack();
				}
			}
		});

		btnshare = (Button) findViewById(R.id.bar_title_share);
		btnshare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});
	}

	private void showWebView() {

		// With a code of AB12 the query is "?InvitationCode=AB12&fromapp=1"; wxShare strips the
		// fromapp part again before sharing. MyApplication.LoginCustomer must be set before this
		// runs.
		url = AjaxUrl.getWebUrl("sharetofriendservice", "?InvitationCode="
				+ MyApplication.LoginCustomer.getInvitationCode() + "&fromapp=1");

		mWebView.loadUrl(url);
	}

	private void checkInvitationCode() {

		// A null or blank code, including one made only of spaces, triggers a server fetch; the
		// page loads only after a non-blank code is stored.
		if (MyApplication.LoginCustomer.getInvitationCode() != null
				&& !MyApplication.LoginCustomer.getInvitationCode().trim()
						.equals("")) {
			showWebView();
		} else {
			getInvitationCodeData();
		}

	}

	private void getInvitationCodeData() {

		String url = AjaxUrl.getUrl("getinvitationcodeservice");
		Ajax codeAjax = new Ajax(this);
		// The callback is named by a string, so it must match the public method
		// getInvitationCodeDataCallback below.
		codeAjax.callback = "getInvitationCodeDataCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));

		codeAjax.ExecutJson(url, params);
	}

	/**
	 * Only a 200 status with a body is parsed. The method returns right after setInvitationCode
	 * only when the response passes ResponseUtil.checkResponse and carries an entity. Every other
	 * path (server error, missing entity or parse exception) ends at showLoadMore(false).
	 */
	public void getInvitationCodeDataCallback(String url, JSONObject json,
			AjaxStatus status) {

		if (status.getCode() == 200 && json != null) {

			try {

				ResponseInfo<GetInvitationCodeResponseDTO> response = new ResponseInfo<GetInvitationCodeResponseDTO>();
				Gson gson = new Gson();
				response = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<GetInvitationCodeResponseDTO>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response
						.getResponseStatus();

				GetInvitationCodeResponseDTO invitationDTO = response
						.getEntity();

				if (ResponseUtil.checkResponse(responseStatus)) {

					if (invitationDTO != null) {
						setInvitationCode(invitationDTO);
						return;
					}

				} else {
					showResponseError(LOG_TAG, responseStatus);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ajaxError(LOG_TAG, status);
		}

		showLoadMore(false);
	}

	private void setInvitationCode(
			GetInvitationCodeResponseDTO invitationDTO) {

		if (invitationDTO.getInvitationCode() != null
				&& !invitationDTO.getInvitationCode().trim().equals("")) {
			// The code is written to the shared customer and saved through LoginManager before the
			// page loads, so other screens see it too.
			MyApplication.LoginCustomer.setInvitationCode(invitationDTO
					.getInvitationCode());
			LoginManager.SetActiveCustome(MyApplication.LoginCustomer);
			showWebView();
		} else {
			Toast.makeText(this, "连接服务出错，请检查网络信号", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Hardware back mirrors the title-bar back button: page history first, then the default
		// key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void OnWXShareResponse() {
		try {

			// Any exception from logging is printed and swallowed here.
			shareLog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WechatShare.unset(this);
	}

	/* 分享功能 */

	private void initDialogView() {
		// The dialog view is inflated again on each share() call, so a fresh ShareDialog and
		// listener replace the previous ones.
		dialogInflater = LayoutInflater.from(this);
		dialogLayout = dialogInflater.inflate(R.layout.sharedialog,
				(ViewGroup) findViewById(R.id.sharedialog_layout));
		shareDialog = (ShareDialog) dialogLayout
				.findViewById(R.id.sharedialog_items);
		shareDialog.setOnShareSelect(new IShareSelectListener() {

			@Override
			public void onShareSelect(int type) {
				// The chosen target must be stored before wxShare runs, because wxShare and the
				// later shareLog both read it.
				shareTotype = type;
				wxShare();
			}
		});
	}

	// 调用share dialog
	public void share() {

		initDialogView();
		// The positive button only closes the dialog; a share starts only from a target chosen
		// inside the ShareDialog.
		dialog = new AlertDialog.Builder(this).setTitle("邀请好友")
				.setView(dialogLayout).setPositiveButton("取消", null).create();
		dialog.show();

	}

	// 微信分享
	private void wxShare() {
		try {
			
			dialog.dismiss();

			// Both forms of the fromapp flag are removed and the customer number is appended with
			// the right separator. "X?InvitationCode=AB12&fromapp=1" becomes
			// "X?InvitationCode=AB12&UserSysNo=57", while "X?fromapp=1" becomes "X?UserSysNo=57".
			String mUrl = url.replace("?fromapp=1", "").replace("&fromapp=1", "");

			if (mUrl.contains("?")) {
				mUrl += "&UserSysNo=" + String.valueOf(MyApplication.LoginCustomer.getSysNo());
			} else {
				mUrl += "?UserSysNo=" + String.valueOf(MyApplication.LoginCustomer.getSysNo());
			}

			WXHelper wxHelper = new WXHelper(this);
			String title = "鲜果坊免费请您吃水果,红包惊喜送不停";
			String desc = "各种新鲜美味的水果，享受舌尖的浪漫，打造高品质生活，赶快行动吧！";

			if (desc == null || desc.length() == 0)
				desc = "鲜果坊-领鲜到家!";

			// The launcher icon is used as the thumbnail of the shared link.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher1);
			wxHelper.WXShare(mUrl, title, desc, bmp, shareTotype);

		} catch (Exception e) {
			e.printStackTrace();
			// e.g. the invitation page is not known yet, so there is nothing to share
			Toast.makeText(this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
		}

	}

	public void shareLog() {

		ShareLog sharelog = new ShareLog();
		// Any target other than WXHelper.SHARE_TO_SESSION is logged as a timeline share.
		String targetType = ShareToType.WXSceneTimeline;

		if (shareTotype == WXHelper.SHARE_TO_SESSION) {
			targetType = ShareToType.WXSceneSession;
		}

		sharelog.saveShareLog(this, ShareType.ShareToFriend, "0", targetType);
	}

}
