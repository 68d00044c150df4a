package com.daldevia.util.ajax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.BaiduPushModel;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.AppInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 访问服务. The app's one way to the shop service, through AQuery.
 * <p>
 * Set {@link #callback} to the name of a public method
 * {@code (String url, JSONObject json, AjaxStatus status)} and call ExecutJson (GET, parameters in
 * the query) or ExecutPostJson (POST form). AQuery calls that method on the main thread, on the
 * handler handed in, or on the Context this Ajax was made with. The json is null when the answer
 * was not JSON or did not come; status.getCode() is the HTTP code (or AQuery's negative network
 * error code).
 * <p>
 * Every request carries the logged-in customer's session as the headers SessionID and
 * CustomerSysNo, and the device as OSVer, DriverModel, Location, UUID, Screen, AppVer,
 * PushUserID and PushChannelID (a header is left out while its value is unknown).
 */
public class Ajax {
	private static final String LOG_TAG = Ajax.class.getName();

	/**
	 * 回调函数名
	 */
	public String callback;

	private Context mContext;
	private AQuery aq;

	public Ajax(Context context) {
		mContext = context;
		// One AQuery per Ajax, bound to the Context this Ajax was made with.
		aq = new AQuery(context);
	}

	/**
	 * GET 请求, result to the Context's callback method
	 */
	public void ExecutJson(String url) {
		// No parameters, so the URL is sent as given.
		ExecutJson(url, null, mContext);
	}

	/**
	 * GET 请求, result to the Context's callback method
	 */
	public void ExecutJson(String url, List<AjaxModel> params) {
		ExecutJson(url, params, mContext);
	}

	/**
	 * GET 请求
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            参数, added to the query
	 * @param handler
	 *            the object whose callback method gets the result
	 */
	public void ExecutJson(String url, List<AjaxModel> params, Object handler) {
		// callback is read while the request is built, so a later change to it affects only later
		// requests.
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(getQueryUrl(url, params)).type(JSONObject.class)
				.handler(handler, callback);
		// Headers go on before aq.ajax, which starts the request.
		setHeaders(cb);
		aq.ajax(cb);
	}

	/**
	 * POST 请求 without parameters, result to the Context's callback method
	 */
	public void ExecutPostJson(String url) {
		ExecutPostJson(url, null, mContext);
	}

	/**
	 * POST 请求, result to the Context's callback method
	 */
	public void ExecutPostJson(String url, List<AjaxModel> params) {
		ExecutPostJson(url, params, mContext);
	}

	/**
	 * POST 请求
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            参数, sent as form fields
	 * @param handler
	 *            the object whose callback method gets the result
	 */
	public void ExecutPostJson(String url, List<AjaxModel> params,
			Object handler) {
		// Duplicate names keep the last value, since the map holds one value per name.
		Map<String, Object> map = new HashMap<String, Object>();
		if (params != null) {
			for (AjaxModel model : params) {
				map.put(model.getName(), model.getValue());
			}
		}
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST)
				.params(map).handler(handler, callback);
		setHeaders(cb);
		aq.ajax(cb);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 *            图片地址
	 * @param memCache
	 *            keep the picture in memory
	 * @param fileCache
	 *            keep the picture in the file cache
	 */
	public void LoadImage(ImageView imageView, String url, boolean memCache,
			boolean fileCache) {
		// The cache flags chosen here decide what getImage can find later.
		aq.id(imageView).image(url, memCache, fileCache);
	}

	/**
	 * 获取已加载的图片, from the caches LoadImage filled; it does not download.
	 * 
	 * @return the picture, or null when it is not cached
	 */
	public Bitmap getImage(String url, boolean memCache, boolean fileCache) {
		Bitmap bm = null;
		if (url == null) {
			return null;
		}
		if (memCache) {
			// Width 0 looks up the copy cached at full size, not a down-sampled one.
			bm = BitmapAjaxCallback.getMemoryCached(url, 0);
		}
		// The file cache is read only after a memory miss. decodeFile gives null for a file that
		// is no picture.
		if (bm == null && fileCache) {
			File file = aq.getCachedFile(url);
			if (file != null) {
				// Decoded at full size on the calling thread.
				bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		return bm;
	}

	/**
	 * GET 地址: the parameters are URL-encoded and added to the query; parameters without a value
	 * are left out, as AQuery does for POST.
	 */
	private String getQueryUrl(String url, List<AjaxModel> params) {
		if (params == null || params.size() == 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// A URL that already has a query gets "&" before its first parameter, e.g. "a?x=1" with
		// b=2 gives "a?x=1&b=2".
		boolean first = !url.contains("?");
		for (AjaxModel model : params) {
			if (model.getValue() == null) {
				continue;
			}
			sb.append(first ? "?" : "&");
			first = false;
			sb.append(encode(model.getName())).append("=")
					.append(encode(model.getValue()));
		}
		return sb.toString();
	}

	private String encode(String s) {
		try {
			// For example, "a b&c" gives "a+b%26c", with spaces written as "+".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached in practice.
			return s;
		}
	}

	/**
	 * 请求头: the session of MyApplication.LoginCustomer, then the device. The device values come
	 * from MyApplication, which needs MyApplication.start() to have run; before that they are left
	 * out, so the request still goes.
	 */
	private void setHeaders(AjaxCallback<JSONObject> cb) {
		// Read at every request, so a login or logout applies from the next request on.
		CustomerDTO customer = MyApplication.LoginCustomer;
		if (customer != null) {
			// The session headers are set outside the try, so they are sent even when reading the
			// device values fails.
			addHeader(cb, "CustomerSysNo", String.valueOf(customer.getSysNo()));
			addHeader(cb, "SessionID", customer.getSessionID());
		}
		// One try covers all device headers, so a failure drops the headers after it while those
		// added before it stay.
		try {
			addHeader(cb, "OSVer", MyApplication.getOSVer());
			addHeader(cb, "DriverModel", MyApplication.getDriverModel());
			addHeader(cb, "Location", MyApplication.getLocation());
			addHeader(cb, "UUID", MyApplication.getuuid());
			addHeader(cb, "Screen", MyApplication.getScreen());
			AppInfo appInfo = MyApplication.getLocalAppInfo();
			if (appInfo != null) {
				addHeader(cb, "AppVer", appInfo.getVerName());
			}
			BaiduPushModel pushInfo = MyApplication.getBaiduPushInfo();
			if (pushInfo != null) {
				addHeader(cb, "PushUserID", pushInfo.getUserID());
				addHeader(cb, "PushChannelID", pushInfo.getChannelID());
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "device headers left out: " + e);
		}
	}

	private void addHeader(AjaxCallback<JSONObject> cb, String name,
			String value) {
		// An empty value counts as unknown too.
		if (value != null && value.length() > 0) {
			cb.header(name, value);
		}
	}
}
