/*
 * Shifts a BD latitude/longitude by fixed offsets and small sine and cosine corrections in polar
 * form, then returns the converted point as an Android Location whose coordinates are cut to five
 * decimals.
 */
package com.daldevia.util;

import android.location.Location;

/**
 * 百度经纬度转中国经纬度
 */
public class LocationTransManager {

	private static final double x_pi = 52.35987755982988;

	public static Location BDTransToChina(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		Location location = new Location("");
		// 保留5位小数
		location.setLatitude((int) (gg_lat * 100000) / 100000.0);
		location.setLongitude((int) (gg_lon * 100000) / 100000.0);
		return location;
	}
}
