package com.daldevia.wxutil;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sends share and pay requests to WeChat. WeChat answers to WXEntryActivity, which passes the
 * outcome on through the WXConfig broadcasts (WechatShare, WechatPay).
 */
public class WXHelper {

	/** Share type that goes to a friend's chat; every other type goes to the moments timeline. */
	public static final int SHARE_TO_SESSION = 2;

	private IWXAPI api;

	public WXHelper(Context context) {
		// The third argument asks the SDK to check the signature of the installed WeChat.
		api = WXAPIFactory.createWXAPI(context, WXConfig.APP_ID, true);
		// Registered once per helper, before any request is sent.
		api.registerApp(WXConfig.APP_ID);
	}

	public boolean isInstallWx() {
		return api.isWXAppInstalled();
	}

	public boolean isPaySupported() {
		// A WeChat too old to pay reports a support level below PAY_SUPPORTED_SDK_INT.
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * Shares a web page with its title, description and a thumbnail made from bmp (none when bmp
	 * is null).
	 * 
	 * @param type
	 *            2: to a friend's chat, otherwise: to the moments timeline
	 */
	public void WXShare(String url, String title, String desc, Bitmap bmp, int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (bmp != null) {
			// Scaled to a THUMB_SIZE square without keeping the aspect ratio. true smooths the
			// scaling.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WXConfig.THUMB_SIZE,
					WXConfig.THUMB_SIZE, true);
			msg.thumbData = bmpToByteArray(thumbBmp);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix plus the current time tells requests apart. Two requests of one type in
		// the same millisecond get the same text.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = (type == SHARE_TO_SESSION) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Asks WeChat to pay with the parameters the shop service signed.
	 */
	public void sendPayReq(WxPayInfoModel payInfo) {
		// Every field goes over unchanged, because the service's signature covers them and WeChat
		// refuses a payment whose fields no longer match the signature.
		PayReq req = new PayReq();
		req.appId = payInfo.getAppId();
		req.partnerId = payInfo.getPartnerId();
		req.prepayId = payInfo.getPrepayId();
		req.packageValue = payInfo.getPackage();
		req.nonceStr = payInfo.getNonceStr();
		req.timeStamp = payInfo.getTimeStamp();
		req.sign = payInfo.getSign();
		req.transaction = buildTransaction("pay");
		api.sendReq(req);
	}

	private static String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}

	private static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG keeps no transparency. 100 is the highest quality.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		return output.toByteArray();
	}
}
