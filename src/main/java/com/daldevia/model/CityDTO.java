package com.daldevia.model;

import java.io.Serializable;

/**
 * 城市. Passed between screens as a Serializable extra and kept inside Store.
 */
public class CityDTO implements Serializable {
	/**
	 * Primitive, 0 when unset. SelectCityActivity compares cities by this id alone.
	 */
	private int AreaID;
	private String AreaName;

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}
}
