// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.constants.Build:
// the API level from which the WeChat app takes pay requests.
package com.tencent.mm.sdk.constants;

public final class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	private Build() {
	}
}
