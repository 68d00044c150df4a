/*
 * Serializable pairing of a shipping method's SysNo with its display name, storing values as given
 * so it can travel between screens.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * 配送方式
 */
public class ShipTypeInfo implements Serializable {
	private int SysNo;
	private String ShipTypeName;

	public int getSysNo() {
		return SysNo;
	}

	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}

	public String getShipTypeName() {
		return ShipTypeName;
	}

	public void setShipTypeName(String shipTypeName) {
		ShipTypeName = shipTypeName;
	}
}
