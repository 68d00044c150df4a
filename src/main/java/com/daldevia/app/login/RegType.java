/*
 * Integer codes for the modes LoginRegActivity receives in its regType extra.
 */
package com.daldevia.app.login;

public class RegType {
	/**
	 * 注册类型：注册
	 */
	public static final int Reg = 1;
	/**
	 * 注册类型：忘记密码
	 */
	public static final int Forget = 2;
	/**
	 * 注册类型：绑定
	 */
	public static final int Bind = 3;
}
