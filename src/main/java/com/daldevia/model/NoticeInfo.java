package com.daldevia.model;

/**
 * 提醒数量. Type is one of NoticeType (1 waiting pay, 2 waiting review, 3 coupons).
 */
public class NoticeInfo {
	private int Type;
	/**
	 * Primitive, so an unset count reads 0.
	 */
	private int Count;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}
}
