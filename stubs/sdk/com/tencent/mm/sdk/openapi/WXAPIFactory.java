// Stand-in for the old WeChat open SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory.
// There is no WeChat app here: the IWXAPI it makes plays WeChat itself. sendReq takes share and pay
// requests and answers each at once to the app's <package>.wxapi.WXEntryActivity, whose handleIntent
// hands the answer to onResp. A share answers ERR_OK. A pay answers ERR_USER_CANCEL (unpaid) unless a
// test's own call to setPayErrCode says otherwise; a paid answer is first told to the shop service,
// as WeChat's pay platform would (wxpaynotifyservice at the daldevia.service setting).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.daldevia.util.ajax.AjaxUrl;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}

	/**
	 * For tests only: the errCode the next pay requests are answered with (BaseResp.ErrCode.ERR_OK
	 * means paid).
	 */
	public static void setPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	private static class StandInWXAPI implements IWXAPI {

		private static final String KEY_TYPE = "_wxapi_command_type";

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return Build.PAY_SUPPORTED_SDK_INT;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
			} else if (req instanceof PayReq) {
				PayResp payResp = new PayResp();
				payResp.errCode = payErrCode;
				payResp.prepayId = ((PayReq) req).prepayId;
				if (payErrCode == BaseResp.ErrCode.ERR_OK) {
					notifyPaid(payResp.prepayId);
				}
				resp = payResp;
			} else {
				return false;
			}
			resp.transaction = req.transaction;

			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			String packageName = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
			intent.putExtras(bundle);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		/**
		 * Plays WeChat's pay platform, which tells the shop service that a prepay id is paid before
		 * WeChat answers the app: a post to the shop service's wxpaynotifyservice, reached as the app
		 * reaches its service (AjaxUrl, the daldevia.service setting).
		 */
		private static void notifyPaid(final String prepayId) {
			Thread post = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpURLConnection c = (HttpURLConnection) new URL(AjaxUrl.getUrl("wxpaynotifyservice")).openConnection();
						c.setDoOutput(true);
						OutputStream out = c.getOutputStream();
						out.write(("PrepayId=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
						out.close();
						c.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			post.start();
			try {
				post.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(KEY_TYPE)) {
				return false;
			}
			Bundle bundle = intent.getExtras();
			BaseResp resp;
			switch (bundle.getInt(KEY_TYPE)) {
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			default:
				return false;
			}
			resp.fromBundle(bundle);
			handler.onResp(resp);
			return true;
		}
	}
}
