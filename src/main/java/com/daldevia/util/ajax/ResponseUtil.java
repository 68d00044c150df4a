package com.daldevia.util.ajax;

import com.daldevia.model.ResponseStatusInfo;

/**
 * 返回状态检查
 */
public class ResponseUtil {

	/**
	 * 检查返回状态: a call succeeded when the answer has a ResponseStatus whose ErrorCode is 0.
	 * 
	 * @param responseStatus
	 * @return
	 */
	public static boolean checkResponse(ResponseStatusInfo responseStatus) {
		// A missing status counts as failure, so a null answer never passes as success.
		return responseStatus != null && responseStatus.getErrorCode() == 0;
	}
}
