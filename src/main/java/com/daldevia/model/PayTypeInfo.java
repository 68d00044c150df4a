package com.daldevia.model;

import java.io.Serializable;

/**
 * 支付方式. SysNo 1 cash on delivery, 4 WeChat, 5 Alipay (see the pay type list adapters).
 */
public class PayTypeInfo implements Serializable {
	/**
	 * Primitive, so an unset SysNo reads 0, which is none of 1, 4 or 5.
	 */
	private int SysNo;
	private String PayTypeName;

	public int getSysNo() {
		return SysNo;
	}

	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}

	public String getPayTypeName() {
		return PayTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		PayTypeName = payTypeName;
	}
}
