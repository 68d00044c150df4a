// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXWebpageObject:
// a web page link shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
