package com.daldevia.model.util;

/**
 * 接口参数: one name/value pair of a service request (query parameter for GET, form field for
 * POST).
 */
public class AjaxModel {
	private String name;
	private String value;

	/**
	 * Fixed once built: there are no setters, and no encoding happens here.
	 */
	public AjaxModel(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
