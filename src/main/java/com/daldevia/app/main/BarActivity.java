/*
 * Shows the fruit bar web pages in a WebView and lets the user share the current page to WeChat.
 * onCreate picks the list page, or a detail page when a SysNo extra is given. It also installs an
 * InJavaScriptLocalObj as "local_obj", so scripts run after each page load can send back a
 * description and an image URL. wxShare later sends those values, held in shared fields, through
 * WXHelper. The share button is disabled while a page loads, and back navigation walks the WebView
 * history before leaving.
 */
package com.daldevia.app.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.usercontrol.ShareDialog;
import com.daldevia.userinterface.IShareSelectListener;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.wxutil.WXHelper;

public class BarActivity extends BaseActivity {
	private static final String LOG_TAG = BarActivity.class.getName();
	private Ajax ajax;
	private WebView mWebView;
	private TextView titleTextView;
	private Button btnback, btnshare;
	private ShareDialog shareDialog;
	private LayoutInflater dialogInflater;
	private View dialogLayout;
	private Dialog dialog;
	private String mWebViewTitle, mWebViewDesc, mWebViewImgUrl;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_bar);
			ajax = new Ajax(this);
			initButton();
			mWebView = (WebView) findViewById(R.id.bar_webview);

			String theUrl = AjaxUrl.getWebUrl("fruitbarservice", "?fromapp=1");
			// SysNo 0, the default, keeps the list page. For example, SysNo 42 loads the detail
			// page with the query "?sysNo=42&fromapp=1".
			int sysNo = this.getIntent().getIntExtra("SysNo", 0);
			if (sysNo != 0) {
				theUrl = AjaxUrl.getWebUrl("fruitbardetailservice",
						"?sysNo=" + String.valueOf(sysNo) + "&fromapp=1");
				titleTextView.setText("果吧详情");
			}
			mWebView.loadUrl(theUrl);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			final InJavaScriptLocalObj localObj = new InJavaScriptLocalObj();
			mWebView.addJavascriptInterface(localObj, "local_obj");

			WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mWebViewTitle = title;
				}
			};
			mWebView.setWebChromeClient(wvcc);

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links to detail pages get the app flag appended when it is missing, so pages
					// opened from inside the view keep the marker.
					if (url.contains(AjaxUrl
							.getWebUrl("fruitbardetailservice"))
							&& !url.contains("&fromapp=1")) {
						url += "&fromapp=1";
					}
					// The bridge object is exposed only while navigating to the app's own web
					// host, and it is removed for any other host.
					if (isAppWebUrl(url)) {
						view.addJavascriptInterface(localObj, "local_obj");
					} else {
						view.removeJavascriptInterface("local_obj");
					}
					view.loadUrl(url);
					return true;
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					Log.d("WebView", "onPageStarted");
					super.onPageStarted(view, url, favicon);
					setShareStatus(false);
				}

				public void onPageFinished(WebView view, String url) {
					Log.d("WebView", "onPageFinished ");
					// The description is cleared first, so the values the scripts below send back
					// replace the previous page's text instead of extending it.
					mWebViewDesc = "";
					if (url.contains(AjaxUrl
							.getWebUrl("fruitbarservice"))) {
						// On the list page, the first dt of each of the first three dl elements is
						// sent. getDesc1 sets the description, and getDesc2 and getDesc3 each
						// append a line break and their text.
						view.loadUrl("javascript:window.local_obj.getDesc1(document.getElementsByTagName('dl')[0].getElementsByTagName('dt')[0].innerHTML);");
						view.loadUrl("javascript:window.local_obj.getDesc2(document.getElementsByTagName('dl')[1].getElementsByTagName('dt')[0].innerHTML);");
						view.loadUrl("javascript:window.local_obj.getDesc3(document.getElementsByTagName('dl')[2].getElementsByTagName('dt')[0].innerHTML);");
					} else {
						view.loadUrl("javascript:window.local_obj.getDesc(document.getElementsByTagName('h1')[0].innerHTML);");
					}
					// On every page, the src of the first img becomes the share image URL.
					view.loadUrl("javascript:window.local_obj.getImage(document.getElementsByTagName('img')[0].src);");
					super.onPageFinished(view, url);
					setShareStatus(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Compares hosts case-insensitively. A URL with no host, such as a javascript: URL, gives
	 * false.
	 */
	private boolean isAppWebUrl(String url) {
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(AjaxUrl.getWebUrl("fruitbarservice"))
				.getHost();
		return host != null && host.equalsIgnoreCase(appHost);
	}

	private void setShareStatus(boolean IsEnabled) {
		btnshare.setEnabled(IsEnabled);
		btnshare.setClickable(IsEnabled);
	}

	private void initButton() {
		titleTextView = (TextView) findViewById(R.id.bar_title_text);
		btnback = (Button) findViewById(R.id.bar_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// History inside the WebView is walked first, and only when none is left does the
				// base class's handleBack run.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					handleBack();
				}
			}
		});
		btnshare = (Button) findViewById(R.id.bar_title_share);
		btnshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * Inflated anew on each share() call, so each dialog gets a fresh ShareDialog whose selection
	 * calls wxShare with the chosen type.
	 */
	private void initDialogView() {
		dialogInflater = getLayoutInflater();
		dialogLayout = dialogInflater.inflate(R.layout.sharedialog,
				(ViewGroup) findViewById(R.id.sharedialog_layout));
		shareDialog = (ShareDialog) dialogLayout
				.findViewById(R.id.sharedialog_items);
		shareDialog.setOnShareSelect(new IShareSelectListener() {

			@Override
			public void onShareSelect(int type) {
				wxShare(type);
			}
		});
	}

	private void share() {
		initDialogView();
		dialog = new AlertDialog.Builder(this).setTitle("分享")
				.setView(dialogLayout).setPositiveButton("取消", null).create();
		dialog.show();
	}

	private void wxShare(int type) {
		try {
			mWebViewTitle = "果吧";
			dialog.dismiss();
			// The app flag is stripped from the shared link, so "detail?sysNo=42&fromapp=1"
			// becomes "detail?sysNo=42".
			String url = mWebView.getUrl().replace("?fromapp=1", "")
					.replace("&fromapp=1", "");
			WXHelper wxHelper = new WXHelper(this);
			// With the title set just above, this gives "果吧-妙生活". An empty description falls back
			// to a fixed slogan.
			String title = String.format("%1$s-妙生活", mWebViewTitle);
			if (mWebViewDesc == null || mWebViewDesc.equals("")) {
				mWebViewDesc = "妙生活 领鲜到家!";
			}
			// The image is fetched from the URL the page script reported through getImage.
			Bitmap bm = ajax.getImage(mWebViewImgUrl, false, true);
			wxHelper.WXShare(url, title, mWebViewDesc, bm, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			bRet = true;
			mWebView.goBack();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * Page JavaScript calls these methods through "local_obj". They write the shared title,
	 * description and image fields that wxShare reads.
	 */
	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void getImage(String src) {
			mWebViewImgUrl = src;
			// The image also starts loading through Ajax, into an ImageView that is never added to
			// the layout.
			ImageView imageView = new ImageView(BarActivity.this);
			ajax.LoadImage(imageView, mWebViewImgUrl, false, true);
		}

		@JavascriptInterface
		public void getTitle(String title) {
			mWebViewTitle = title;
		}

		@JavascriptInterface
		public void getDesc(String desc) {
			mWebViewDesc = desc;
		}

		@JavascriptInterface
		public void getDesc1(String desc) {
			mWebViewDesc = desc;
		}

		@JavascriptInterface
		public void getDesc2(String desc) {
			mWebViewDesc += "\r\n" + desc;
		}

		@JavascriptInterface
		public void getDesc3(String desc) {
			mWebViewDesc += "\r\n" + desc;
		}
	}
}
