/*
 * Plain holder for the values of a link that opens the app; setters store what they are given with
 * no checks.
 */
package com.daldevia.model;

/**
 * 外部链接打开应用的数据, read from the link's query (sourcetype, batchno, opentype, sysno, url,
 * title); OpenType is one of ActionOpenManager.ActionOpenType.
 */
public class ActionOpenData {
	private String Type;
	private String BusinessNo;
	private String Note;
	/**
	 * A primitive, so an open type never set reads as 0.
	 */
	private int OpenType;
	/**
	 * SysNo stays a String; any number conversion is left to the reader.
	 */
	private String SysNo;
	private String Url;
	private String Title;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getBusinessNo() {
		return BusinessNo;
	}

	public void setBusinessNo(String businessNo) {
		BusinessNo = businessNo;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public int getOpenType() {
		return OpenType;
	}

	public void setOpenType(int openType) {
		OpenType = openType;
	}

	public String getSysNo() {
		return SysNo;
	}

	public void setSysNo(String sysNo) {
		SysNo = sysNo;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
}
