// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask. There is no Alipay app here: pay
// answers at once in Alipay's "resultStatus={..};memo={..};result={..}" form, with status 6001
// (the user cancelled, unpaid) unless a test's own call to setResultStatus says otherwise. A 9000
// (paid) answer carries the order text it was given, with success="true", as its result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the status the next payments are answered with ("9000" means paid).
	 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		String status = resultStatus;
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		String memo = "6001".equals(status) ? "用户中途取消" : "支付失败";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
