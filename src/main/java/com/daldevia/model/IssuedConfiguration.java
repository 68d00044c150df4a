package com.daldevia.model;

/**
 * 下发配置项. Filled by hand from the configuration service's "Entity" array (keys SysNo, key,
 * value, parentid, leaf, IssuedConfigurationItem) and kept by LoginManager as JSON.
 */
public class IssuedConfiguration {
	/**
	 * Primitives here read 0 and false when unset.
	 */
	private int SysNo;
	/**
	 * Key and Value are taken from the lowercase "key" and "value" entries, not by these field
	 * names.
	 */
	private String Key;
	private String Value;
	private int Parentid;
	private boolean Leaf;

	public int getSysNo() {
		return SysNo;
	}

	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public int getParentid() {
		return Parentid;
	}

	public void setParentid(int parentid) {
		Parentid = parentid;
	}

	public boolean isLeaf() {
		return Leaf;
	}

	public void setLeaf(boolean leaf) {
		Leaf = leaf;
	}
}
