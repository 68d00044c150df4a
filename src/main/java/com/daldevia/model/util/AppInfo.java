/*
 * Holder for the installed app's numeric version code and its version name text.
 */
package com.daldevia.model.util;

/**
 * 本地应用版本信息
 */
public class AppInfo {
	private int VerCode;
	private String VerName;

	public int getVerCode() {
		return VerCode;
	}

	public void setVerCode(int verCode) {
		VerCode = verCode;
	}

	public String getVerName() {
		return VerName;
	}

	public void setVerName(String verName) {
		VerName = verName;
	}
}
