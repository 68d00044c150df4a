/*
 * String constants naming web view page kinds; each value equals its field name.
 */
package com.daldevia.app.base;

public class WebViewType {

	public static final String About = "About";
	
	public static final String Feed = "Feed";
	
	/**
	 * 商品讨论
	 */
	public static final String ProductDetail = "ProductDetail";
}
