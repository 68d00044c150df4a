package com.daldevia.model;

/**
 * 百度推送绑定信息, as the push service's bind answer gives it; kept by LoginManager as JSON.
 */
public class BaiduPushModel {
	/**
	 * All three are kept as strings, as the bind answer gives them; none is parsed.
	 */
	private String AppID;
	private String UserID;
	private String ChannelID;

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String channelID) {
		ChannelID = channelID;
	}
}
