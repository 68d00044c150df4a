/*
 * Shows two tabs, product parameters and image-and-text details, each holding a WebView with
 * JavaScript and zoom enabled. showWebView loads both pages for one product number. Only the
 * attribute constructor inflates the layout and sets up the tabs, so showWebView needs an instance
 * created from XML.
 */
package com.daldevia.app.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.util.ajax.AjaxUrl;

public class ItemTabFragment extends LinearLayout {

	private Context mContext;
	private LayoutInflater inflater;
	private TabHost tabHost;

	private WebView tab1WebView;
	private WebView tab2WebView;

	public ItemTabFragment(Context context) {
		super(context);
		this.mContext = context;
	}

	public ItemTabFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {	        
			this.mContext = context;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.fragment_itemtab, this);
			initTabHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setup must come before addTab because the TabHost is looked up by id rather than supplied by
	 * a TabActivity. Styling runs after both tabs are added so that updateTab can find their
	 * indicator views.
	 */
	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1").setIndicator("商品参数")
				.setContent(R.id.tab1);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("tab2").setIndicator("图文详情")
				.setContent(R.id.tab2);
		tabHost.addTab(spec);
		
		updateTab();

		initWebView();
	}

	private void initWebView() {
		tab1WebView = (WebView) findViewById(R.id.tab1);
		tab2WebView = (WebView) findViewById(R.id.tab2);

		setWebView(tab1WebView);
		setWebView(tab2WebView);
	}

	private void setWebView(WebView wv) {
		WebSettings wSet = wv.getSettings();
		wSet.setJavaScriptEnabled(true);//设置使用够执行JS脚本
		wSet.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
		wSet.setBuiltInZoomControls(true);//设置内置的缩放控件,若为false，则该WebView不可缩放
		wSet.setUseWideViewPort(true); //启用宽视口
	}
	
	/**
	 * Relies on each indicator having an android.R.id.title TextView, as the default string
	 * indicators do, and sets each title to 16-size serif italic.
	 */
	private void updateTab() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i);
			
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);;
			tv.setTextSize(16);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		}
	}

	/**
	 * Both URLs share the same query, so product 42 gives ?sysNo=42&fromapp=1; only the service
	 * name passed to AjaxUrl.getWebUrl differs.
	 */
	public void showWebView(int ProductSysNo) {
		String tab1url = AjaxUrl.getWebUrl("productattributeservice",
				"?sysNo=" + String.valueOf(ProductSysNo) + "&fromapp=1");
		setWebView(tab1WebView, tab1url);
		String tab2url = AjaxUrl.getWebUrl("graphicdetailsservice",
				"?sysNo=" + String.valueOf(ProductSysNo) + "&fromapp=1");
		setWebView(tab2WebView, tab2url);
	}

	private void setWebView(WebView mWebView, String mUrl) {
		mWebView.loadUrl(mUrl);
	}
}
