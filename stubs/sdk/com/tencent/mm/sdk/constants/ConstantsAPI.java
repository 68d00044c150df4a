// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.constants.ConstantsAPI:
// the command types that BaseReq/BaseResp.getType() answer with.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
