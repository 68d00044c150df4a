// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXMediaMessage:
// title, description and thumbnail around one shared object (here only a web page is shared).
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}
}
