package com.daldevia.model;

/**
 * 返回状态
 * JSON: "ResponseStatus": {"ErrorCode": 0, "Message": ""}
 * ErrorCode 0 means success (see ResponseUtil.checkResponse); any other code is a service error
 * whose Message is shown to the user.
 */
public class ResponseStatusInfo {
	/**
	 * Primitive, so a status without ErrorCode reads 0, which is the success code.
	 */
	private int ErrorCode; //错误号
	private String Message; //错误信息

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
