package com.daldevia.app.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldevia.R;

/**
 * Shows one page of the shop's web site: the "Url" extra, with the "Title" extra in the title
 * bar. The "Type" extra (see WebViewType) tells what page it is; a comment page ("Feed") is
 * closed with RESULT_OK so the order list reloads the commented order.
 */
public class WebViewActivity extends BaseActivity {

	private static final String LOG_TAG = WebViewActivity.class.getName();

	private WebView mWebView;
	private ProgressBar progressBar;
	private TextView titleTextView;
	private Button btnback;

	private String url;
	private String title;
	private String type;

	/**
	 * JavaScript is on for every page loaded here, including pages reached by links, because
	 * shouldOverrideUrlLoading keeps them in this WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_webview);

			Intent intent = getIntent();
			url = intent.getStringExtra("Url");
			title = intent.getStringExtra("Title");
			type = intent.getStringExtra("Type");

			// initButton must run first. It finds titleTextView, which the title code below and
			// onReceivedTitle both use.
			initButton();
			mWebView = (WebView) findViewById(R.id.mywebview);
			progressBar = (ProgressBar) findViewById(R.id.web_pb);

			// Without a "Title" extra the page's own title is shown once it arrives.
			if (title != null) {
				titleTextView.setText(title);
			}

			WebSettings wSet = mWebView.getSettings();
			wSet.setJavaScriptEnabled(true);
			wSet.setSupportZoom(true);
			wSet.setBuiltInZoomControls(true);
			wSet.setUseWideViewPort(true);
			// Links open inside this WebView instead of an outside browser.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progressBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}
			});
			// Downloads go to whatever app handles ACTION_VIEW for the address.
			mWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					// The bar hides only at 100. onPageStarted shows it again for the next page.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String pageTitle) {
					// A "Title" extra always takes precedence, so the page's own title is used
					// only when none was passed.
					if (title == null && pageTitle != null) {
						titleTextView.setText(pageTitle);
					}
					super.onReceivedTitle(view, pageTitle);
				}
			});

			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initButton() {
		titleTextView = (TextView) findViewById(R.id.web_title_text);
		btnback = (Button) findViewById(R.id.web_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through the pages opened here first, then closes.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					handleBack();
				}
			}
		});
	}

	@Override
	public boolean handleBack() {
		// Only a comment page closes with RESULT_OK. Other types leave the result as it is.
		if (WebViewType.Feed.equals(type)) {
			setResult(RESULT_OK);
		}
		return super.handleBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key walks the WebView history first. Only with no history left does it
		// reach the base handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
