package com.daldevia.model;

/**
 * 执行结果. Same shape as ResultInfo1: {"Result": true}
 */
public class ResultInfo {
	private boolean Result;

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}
}
