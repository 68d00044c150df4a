/*
 * Carries the figures of a placed order (identifiers, status text, notice, freight, goods total,
 * item count, weighing flag, pay type) as a serializable bean. Every member is a private field
 * with a getter and setter that copy the value in or out without checks, so nulls and any int pass
 * through unchanged.
 */
package com.daldevia.model;

import java.io.Serializable;

public class OrderCompeleteDTO implements Serializable{
	private String OrderFromStatus;
	private String SoID;
	private String OrderNotice;
	private int TransFee;
	private int ProductTotalPrice;
	private int ProductCount;
	private String SOSysNo;
	/**
	 * This is an int rather than a boolean, so values other than 0 and 1 are kept as given, and an
	 * order that was never set reads 0.
	 */
	private int IsWeigh;
	private String PayType;
	public String getOrderFromStatus() {
		return OrderFromStatus;
	}
	public void setOrderFromStatus(String orderFromStatus) {
		OrderFromStatus = orderFromStatus;
	}
	public String getSoID() {
		return SoID;
	}
	public void setSoID(String soID) {
		SoID = soID;
	}
	public String getOrderNotice() {
		return OrderNotice;
	}
	public void setOrderNotice(String orderNotice) {
		OrderNotice = orderNotice;
	}
	public int getTransFee() {
		return TransFee;
	}
	public void setTransFee(int transFee) {
		TransFee = transFee;
	}
	public int getProductTotalPrice() {
		return ProductTotalPrice;
	}
	public void setProductTotalPrice(int productTotalPrice) {
		ProductTotalPrice = productTotalPrice;
	}
	public String getSOSysNo() {
		return SOSysNo;
	}
	public void setSOSysNo(String sOSysNo) {
		SOSysNo = sOSysNo;
	}
	public int getIsWeigh() {
		return IsWeigh;
	}
	public void setIsWeigh(int isWeigh) {
		IsWeigh = isWeigh;
	}
	public String getPayType() {
		return PayType;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
	public int getProductCount() {
		return ProductCount;
	}
	public void setProductCount(int productCount) {
		ProductCount = productCount;
	}
	
}
