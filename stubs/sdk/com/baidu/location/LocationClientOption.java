// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption: how the
// LocationClient stand-in locates (repeat interval, whether the fix carries an address).
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private boolean isNeedAddress;

	/**
	 * Taken and not used: the stand-in's fix is the same either way.
	 */
	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Taken and not used: the stand-in reports the coordinates it is given as they are.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Below 1000 ms the client locates once; from 1000 ms on it locates again every scanSpan ms.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
