/*
 * Integer codes naming the province, city or district level in use.
 */
package com.daldevia.usercontrol;

public class AreaChangeType {
	public final static int Province = 1;//选择省份
	
	public final static int City = 2;//选择城市
	
	public final static int Area = 3;//选择地区
}
