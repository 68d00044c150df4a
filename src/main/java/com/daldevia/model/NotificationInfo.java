package com.daldevia.model;

/**
 * 推送通知内容. SysNo is the business number reported with the operation log.
 */
public class NotificationInfo {
	/**
	 * Kept as text, as the push message gives it, e.g. "12".
	 */
	private String SysNo;
	private String Title;
	private String Description;

	public String getSysNo() {
		return SysNo;
	}

	public void setSysNo(String sysNo) {
		SysNo = sysNo;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
