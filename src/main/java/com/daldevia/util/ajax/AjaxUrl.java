package com.daldevia.util.ajax;

/**
 * 接口地址. Every service and web-page address is built from one base address, the shop service
 * on this machine: "http://127.0.0.1:8765/" unless the Java system property "daldevia.service"
 * names another one.
 * Service: base + "service/" + key; web page: base + "web/" + key + query.
 */
public class AjaxUrl {

	private static final String SERVICE_PROPERTY = "daldevia.service";
	private static final String DEFAULT_BASE = "http://127.0.0.1:8765/";

	/**
	 * 服务基地址, always ending with "/"
	 */
	private static String getBaseUrl() {
		// Read on every call, so setting the property applies to the next address built. Tests
		// point it at their stub server this way.
		String base = System.getProperty(SERVICE_PROPERTY, DEFAULT_BASE);
		if (!base.endsWith("/")) {
			base += "/";
		}
		return base;
	}

	/**
	 * 获取接口地址
	 * 
	 * @param key
	 *            接口名, for example "homepageservice"
	 */
	public static String getUrl(String key) {
		return getBaseUrl() + "service/" + key;
	}

	/**
	 * 获取网页地址
	 * 
	 * @param key
	 *            网页名, for example "fruitbarservice"
	 */
	public static String getWebUrl(String key) {
		return getBaseUrl() + "web/" + key;
	}

	/**
	 * 获取网页地址
	 * 
	 * @param key
	 *            网页名
	 * @param query
	 *            appended as given ("?sysNo=1&fromapp=1"); callers that start it with "&" get
	 *            that first "&" turned into "?", since the page address has no query of its own
	 */
	public static String getWebUrl(String key, String query) {
		String url = getWebUrl(key);
		if (query == null || query.length() == 0) {
			return url;
		}
		if (query.startsWith("&")) {
			// For example, key "page" with "&sysNo=1" gives base + "web/page?sysNo=1".
			return url + "?" + query.substring(1);
		}
		// A query that starts with neither "?" nor "&" is appended as it is.
		return url + query;
	}
}
