package com.daldevia.model;

import java.io.Serializable;

/**
 * 百度地址检索结果, one place as the place search answers it:
 * {"name": "...", "address": "...", "location": {"lat": 39.9, "lng": 116.4}} (Baidu coordinates).
 * Passed back to SelectShopNewActivity as the "SelectAddressBDInfo" extra.
 */
public class SearchAddressBDInfo implements Serializable {
	/**
	 * Lowercase names match the place search's JSON keys, unlike the other models' capitalised
	 * fields.
	 */
	private String name;
	private String address;
	/**
	 * Null when the answer has no location.
	 */
	private LocationInfo location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public LocationInfo getLocation() {
		return location;
	}

	public void setLocation(LocationInfo location) {
		this.location = location;
	}

	/**
	 * 百度经纬度
	 */
	public static class LocationInfo implements Serializable {
		/**
		 * In the example above, lat is 39.9 and lng is 116.4.
		 */
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}
}
