package com.daldevia.model;

public class ResultInfo1 {
	/**
	 * Primitive, so an unset result reads as false.
	 */
	private boolean Result;

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}
	
}
