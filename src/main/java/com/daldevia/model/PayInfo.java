/*
 * Wraps a single string value, SignString, with a plain getter and setter and no checks.
 */
package com.daldevia.model;

public class PayInfo {
	private String SignString;

	public String getSignString() {
		return SignString;
	}

	public void setSignString(String signString) {
		SignString = signString;
	}
	
}
