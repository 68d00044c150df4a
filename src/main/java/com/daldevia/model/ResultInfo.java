package com.daldevia.model;

/**
 * 执行结果: {"Result": true}
 * Primitive, so an unset result reads as false.
 */
public class ResultInfo {
	/**
	 * A false here cannot tell a failed action from a missing field.
	 */
	private boolean Result;

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}
}
