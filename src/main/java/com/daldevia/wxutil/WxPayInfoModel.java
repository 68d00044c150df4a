/*
 * Holds the seven pay values as plain strings, each with one getter and setter and no checks;
 * WXHelper.sendPayReq copies each getter straight into its PayReq field, so whatever is set here
 * reaches WeChat unchanged.
 */
package com.daldevia.wxutil;

import java.io.Serializable;

/**
 * The WeChat pay parameters the shop service signs for one order (getwxpayparamsservice); WXHelper
 * turns them into a PayReq.
 */
public class WxPayInfoModel implements Serializable {

	private String AppId;
	private String PartnerId;
	private String PrepayId;
	/**
	 * Goes to PayReq.packageValue, the only value whose PayReq field has a different name.
	 */
	private String Package;
	private String NonceStr;
	/**
	 * Kept as text because PayReq.timeStamp is a String and takes the value as given.
	 */
	private String TimeStamp;
	private String Sign;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getPartnerId() {
		return PartnerId;
	}

	public void setPartnerId(String partnerId) {
		PartnerId = partnerId;
	}

	public String getPrepayId() {
		return PrepayId;
	}

	public void setPrepayId(String prepayId) {
		PrepayId = prepayId;
	}

	public String getPackage() {
		return Package;
	}

	/**
	 * The parameter cannot be called package, which is a Java keyword.
	 */
	public void setPackage(String package1) {
		Package = package1;
	}

	public String getNonceStr() {
		return NonceStr;
	}

	public void setNonceStr(String nonceStr) {
		NonceStr = nonceStr;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}
