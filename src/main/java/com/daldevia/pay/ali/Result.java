package com.daldevia.pay.ali;

/**
 * Reads the answer of PayTask.pay, which Alipay gives as
 * resultStatus={9000};memo={...};result={...}.
 */
public class Result {

	/** The status code, e.g. "9000" for a finished payment; "" when the answer has none. */
	public String resultCode = "";
	/** The status as words for the user: Alipay's meaning of the code, else its memo. */
	public String resultStatus = "";
	/** The signed order text Alipay hands back after a payment. */
	public String result = "";
	/**
	 * Used only as the fallback text for resultStatus.
	 */
	private String memo = "";

	private String mRawResult;

	public Result(String rawResult) {
		this.mRawResult = rawResult;
	}

	public void parseResult() {
		// A null answer leaves every field at "".
		if (mRawResult == null) {
			return;
		}
		resultCode = getValue(mRawResult, "resultStatus");
		memo = getValue(mRawResult, "memo");
		result = getValue(mRawResult, "result");
		resultStatus = getStatusText(resultCode, memo);
	}

	/**
	 * The text between "key={" and the "}" that ends the part (followed by ";" or the end).
	 */
	private static String getValue(String raw, String key) {
		String startTag = key + "={";
		int start = raw.indexOf(startTag);
		if (start < 0) {
			return "";
		}
		start += startTag.length();
		// Searching for "};" rather than "}" lets a value hold single braces. For
		// "resultStatus={9000};memo={};result={...}", the key resultStatus gives "9000" and the
		// key memo gives "".
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last part has no ";" after it, so it ends at the last "}" of the whole text.
			end = raw.lastIndexOf("}");
		}
		// Covers text cut off after "key={" with no closing brace left after it.
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}

	private static String getStatusText(String code, String memo) {
		if ("9000".equals(code)) {
			return "支付成功";
		} else if ("8000".equals(code)) {
			return "正在处理中";
		} else if ("4000".equals(code)) {
			return "订单支付失败";
		} else if ("6001".equals(code)) {
			return "用户中途取消";
		} else if ("6002".equals(code)) {
			return "网络连接出错";
		}
		// Codes not listed above fall back to Alipay's memo.
		return memo;
	}
}
