// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseReq:
// a request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
