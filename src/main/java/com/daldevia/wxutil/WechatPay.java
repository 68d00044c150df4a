/*
 * Lets one activity at a time get a callback when WXEntryActivity broadcasts a successful payment.
 * setOnWXPayResponseListener stores the listener and registers a single shared receiver on the
 * given activity, guarded by the app's broadcast permission; unset undoes this for that same
 * activity. All state is static, so a later registration replaces the earlier one.
 */
package com.daldevia.wxutil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 *
 * Wechat Pay Assistant Class
 *
 */

public class WechatPay {

	public interface OnWXPayResponseListener
	{
		void OnWXPayResponse();
	}

	private static OnWXPayResponseListener mOnWXPayResponseListener = null;
	private static Activity mActivity = null;
	private static WXPayResponseReceiver mWXPayResponseReceiver = null;

	public static void setOnWXPayResponseListener(final OnWXPayResponseListener listener, Activity pActivity)
	{
		if (mWXPayResponseReceiver == null)
			mWXPayResponseReceiver = new WXPayResponseReceiver();

		mOnWXPayResponseListener = listener;
		// Passing the same activity again, or null, only swaps the listener and leaves the
		// registration alone.
		if (pActivity != null && mActivity != pActivity) {
			if (mActivity != null) mActivity.unregisterReceiver(mWXPayResponseReceiver);

			IntentFilter filter = new IntentFilter();
			filter.addAction(WXConfig.BROADCAST_FROM_WXPAY);

			pActivity.registerReceiver(mWXPayResponseReceiver, filter, WXConfig.SLEF_BROADCAST_PERMISSION, null);
			mActivity = pActivity;
		}
	}

	public static void unset(Activity activity)
	{
		// Only the activity that registered last can tear down; calls from any other activity do
		// nothing.
		if (activity == null || activity != mActivity) return;

		if (mActivity != null) mActivity.unregisterReceiver(mWXPayResponseReceiver);

		// Clearing the receiver makes the next set call create a fresh one.
		mWXPayResponseReceiver = null;
		mOnWXPayResponseListener = null;
		mActivity = null;
	}

	private static class WXPayResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing errCode counts as ERR_OK, so the type extra decides; when absent it reads
			// as -1 and never matches req_pay.
			int nErrCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
			if (intent.getIntExtra("type", -1) == WXConfig.req_pay && nErrCode == BaseResp.ErrCode.ERR_OK)
				mOnWXPayResponseListener.OnWXPayResponse();
		}
	}

}
