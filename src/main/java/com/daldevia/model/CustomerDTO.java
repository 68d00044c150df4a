/*
 * Plain holder for the customer's identity and session, with getters and setters that store values
 * unchecked.
 */
package com.daldevia.model;

/**
 * 客户信息. A SysNo of -1 marks the not-logged-in placeholder; CustomerType "0" is a temporary
 * customer; SessionID is set only while logged in.
 */
public class CustomerDTO {
	/**
	 * A primitive int, so an object that never had it set reads as 0, not -1; the placeholder must
	 * set -1 itself.
	 */
	private int SysNo;
	private String CustomerID;
	private String CustomerName;
	/**
	 * Kept as a String, so the temporary type is compared as the text "0", not a number.
	 */
	private String CustomerType;
	private String SessionID;
	private String InvitationCode;

	public int getSysNo() {
		return SysNo;
	}

	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getCustomerType() {
		return CustomerType;
	}

	public void setCustomerType(String customerType) {
		CustomerType = customerType;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getInvitationCode() {
		return InvitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		InvitationCode = invitationCode;
	}
}
