/*
 * Describes one store: number, name, address, phone, city, a distance text and two tags. It is
 * held as a serializable bean whose accessors copy values in and out unchecked.
 */
package com.daldevia.model;

import java.io.Serializable;

public class Store implements Serializable{
	
	private int SysNo;
	private String StoreName;
	private String Address;
	private String Tel;
	/**
	 * For Java serialization of a Store to succeed, a non-null CityDTO held here must itself be
	 * serializable.
	 */
	private CityDTO CityInfo;
	/**
	 * Distance is kept as a ready-made text rather than a number, so nothing here can sort or
	 * compare stores by it.
	 */
	private String DistanceDesc;
	private String StoreTag;
	private String DiliveryTag;
	public int getSysNo() {
		return SysNo;
	}
	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}
	public String getStoreName() {
		return StoreName;
	}
	public void setStoreName(String storeName) {
		StoreName = storeName;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	
	public CityDTO getCityInfo() {
		return CityInfo;
	}
	public void setCityInfo(CityDTO cityInfo) {
		CityInfo = cityInfo;
	}
	public String getDistanceDesc() {
		return DistanceDesc;
	}
	public void setDistanceDesc(String distanceDesc) {
		DistanceDesc = distanceDesc;
	}
	public String getStoreTag() {
		return StoreTag;
	}
	public void setStoreTag(String storeTag) {
		StoreTag = storeTag;
	}
	public String getDiliveryTag() {
		return DiliveryTag;
	}
	public void setDiliveryTag(String diliveryTag) {
		DiliveryTag = diliveryTag;
	}
}
