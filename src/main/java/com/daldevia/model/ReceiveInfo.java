/*
 * Serializable holder for an order's receiver name, phone and address, so it can travel as an
 * intent extra; the setters store values as given, with no checks.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * 订单收货信息
 */
public class ReceiveInfo implements Serializable {
	private String ReceiveName;
	private String ReceivePhone;
	private String ReceiveAddress;

	public String getReceiveName() {
		return ReceiveName;
	}

	public void setReceiveName(String receiveName) {
		ReceiveName = receiveName;
	}

	public String getReceivePhone() {
		return ReceivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		ReceivePhone = receivePhone;
	}

	public String getReceiveAddress() {
		return ReceiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		ReceiveAddress = receiveAddress;
	}
}
