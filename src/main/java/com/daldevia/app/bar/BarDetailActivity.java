/*
 * Shows one entry's detail page in a WebView. The page URL is built from the BarInfo passed in the
 * intent, or from a SysNo string when no BarInfo is given. In the SysNo case the BarInfo is also
 * fetched through Ajax, because the share button acts only once barInfo is set. The title back
 * button and the hardware back key both step back through WebView history before leaving the
 * screen. Sharing builds a BarShare from the current page URL. This activity registers as the
 * WechatShare listener in onCreate and unsets it in onDestroy, and a share response is logged
 * through the last BarShare.
 */
package com.daldevia.app.bar;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.BarInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WechatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BarDetailActivity extends BaseActivity implements WechatShare.OnWXShareResponseListener {

    private static final String LOG_TAG = BarDetailActivity.class.getName();

    /** 访问网络 */
    private Ajax ajax;
    private WebView mWebView;
    private ProgressBar progressBar;

    private String mWebViewTitle;
    private String mWebViewDesc;
    private String mWebViewImgUrl;

    private TextView titleTextView;
    private Button btnback;
    private Button btnshare;

    /**
     * Comes from the intent extra or, when that is absent, from getBarDetialDataCallback; the
     * share click does nothing while it is null.
     */
    private BarInfo barInfo;
    private BarShare barShare;
    /**
     * Read only when the intent carries no BarInfo, both for the page URL and for the detail
     * request.
     */
    private String sysNo;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step shares one try, so an exception stops all later steps (WebView
        // settings, clients, share listener) and is only printed.
        try {
            setContentView(R.layout.activity_bar);

            ajax = new Ajax(this);
            // Must run before the title is set further down, because it is what assigns
            // titleTextView.
            initButton();
            mWebView = (WebView) findViewById(R.id.bar_webview);
            progressBar = (ProgressBar) findViewById(R.id.barweb_pb);

            Intent intent = this.getIntent();
            sysNo = intent.getStringExtra("SysNo");
            barInfo = (BarInfo) intent.getSerializableExtra("BarInfo");

            // The query is built from the entry's number, e.g. SysNo 42 gives
            // "?sysNo=42&fromapp=1", appended to the web URL for "fruitbardetailservice".
            if (barInfo != null) {
                String url = AjaxUrl.getWebUrl("fruitbardetailservice", "?sysNo=" + String.valueOf(barInfo.getSysNo()) + "&fromapp=1");
                mWebView.loadUrl(url);
            } else {
                String url = AjaxUrl.getWebUrl("fruitbardetailservice", "?sysNo=" + sysNo + "&fromapp=1");
                mWebView.loadUrl(url);
                // Only this branch requests the BarInfo, so until its callback returns, the share
                // button does nothing.
                getBarDetialData();
            }
            titleTextView.setText("果吧详情");
            WebSettings wSet = mWebView.getSettings();
            wSet.setJavaScriptEnabled(true);
            wSet.setSupportZoom(true);
            wSet.setBuiltInZoomControls(true);
            wSet.setUseWideViewPort(true);
            // Loading the URL in the same view and returning true keeps every link inside this
            // WebView, so back can step through its history.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // Downloads are not saved here; the URL is handed to whatever activity handles
            // ACTION_VIEW for it.
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link; the page stays as it is.
                        e.printStackTrace();
                    }
                }
            });

            // Nothing makes the bar visible again, so after the first load reaches 100 later
            // navigations show no progress.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            WechatShare.setOnWXShareResponseListener(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initButton() {
        titleTextView = (TextView) findViewById(R.id.bar_title_text);
        btnback = (Button) findViewById(R.id.bar_title_back);
        // Goes back one WebView page while history exists, and only then leaves through
        // handleBack.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                try {
                    // Each click creates a new BarShare that replaces the previous one, and
                    // OnWXShareResponse logs through that newest instance.
                    if (barInfo != null) {
                        barShare = new BarShare(BarDetailActivity.this, barInfo, mWebView.getUrl());
                        barShare.share();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result is delivered to the method whose name is stored in callback, so
     * getBarDetialDataCallback must keep that exact name and signature.
     */
    private void getBarDetialData() {

        String url = AjaxUrl.getUrl("getfruitbarservice");
        Ajax detailAjax = new Ajax(BarDetailActivity.this);
        detailAjax.callback = "getBarDetialDataCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        params.add(new AjaxModel("SysNo", sysNo));
        params.add(new AjaxModel("IsNotShowBody", "1"));
        detailAjax.ExecutJson(url, params);
    }

    /**
     * Needs HTTP 200 and a non-null body; the response is parsed as a list, and its first entry
     * becomes barInfo.
     */
    public void getBarDetialDataCallback(String url, JSONObject json, AjaxStatus status) {
        if (status.getCode() == 200 && json != null) {
            try {
                Gson gson = new Gson();
                // This instance is discarded, because fromJson returns a new object.
                ResponseInfo<List<BarInfo>> response = new ResponseInfo<List<BarInfo>>();
                response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<BarInfo>>>() {
                }.getType());

                ResponseStatusInfo responseStatus = response.getResponseStatus();
                List<BarInfo> list = response.getEntity();

                if (ResponseUtil.checkResponse(responseStatus)) {
                    if (list != null && list.size() > 0) {
                        barInfo = list.get(0);
                        // Returning here skips showLoadMore below, which runs only on the error
                        // and empty paths.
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
        // Reached on a non-200 status, a failed response status, a parse exception, or an empty or
        // null entity list.
        showLoadMore(false);
    }


    /**
     * The hardware back key gets the same history-first behaviour as the title back button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnWXShareResponse() {
        try {
            barShare.shareLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that onCreate set, so share responses no longer reach this
        // finished activity.
        WechatShare.unset(this);
    }

}
