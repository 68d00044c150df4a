package com.daldevia.model;

/**
 * 地区. One row per province, city or district: a district row has DistrictName set, a
 * province or city row leaves it empty. SysNo is a String, as the address forms send it.
 */
public class AreaInfo {
	/**
	 * A city row's SysNo goes through Integer.parseInt into CityDTO.AreaID, so it must hold a
	 * whole number.
	 */
	private String SysNo;
	private String ProvinceName;
	private String CityName;
	/**
	 * SelectCityActivity treats null and empty alike as no district.
	 */
	private String DistrictName;

	public String getSysNo() {
		return SysNo;
	}

	public void setSysNo(String sysNo) {
		SysNo = sysNo;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public void setDistrictName(String districtName) {
		DistrictName = districtName;
	}
}
