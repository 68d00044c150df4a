/*
 * Lets one activity at a time get a callback when WXEntryActivity broadcasts a successful share.
 * setOnWXShareResponseListener keeps the listener and registers a single shared receiver on the
 * given activity under the app's broadcast permission; unset removes it for that activity. All
 * fields are static, so each new registration replaces the previous listener and activity.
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
 * Wechat Share Assistant Class
 *
 */

public class WechatShare {

	public interface OnWXShareResponseListener
	{
		void OnWXShareResponse();
	}

	private static OnWXShareResponseListener mOnWXShareResponseListener = null;
	private static Activity mActivity = null;
	private static WXShareResponseReceiver mWXShareResponseReceiver = null;

	public static void setOnWXShareResponseListener(final OnWXShareResponseListener listener, Activity pActivity)
	{
		if (mWXShareResponseReceiver == null)
			mWXShareResponseReceiver = new WXShareResponseReceiver();

		mOnWXShareResponseListener = listener;
		// When the activity is null or already registered, only the listener changes; otherwise
		// the old activity is unregistered first.
		if (pActivity != null && mActivity != pActivity) {
			if (mActivity != null) mActivity.unregisterReceiver(mWXShareResponseReceiver);

			IntentFilter filter = new IntentFilter();
			filter.addAction(WXConfig.BROADCAST_FROM_WXSHARE);

			pActivity.registerReceiver(mWXShareResponseReceiver, filter, WXConfig.SLEF_BROADCAST_PERMISSION, null);
			mActivity = pActivity;
		}
	}

	public static void unset(Activity activity)
	{
		// Calls from an activity other than the registered one are ignored, so one screen cannot
		// remove another's receiver.
		if (activity == null || activity != mActivity) return;

		if (mActivity != null) mActivity.unregisterReceiver(mWXShareResponseReceiver);

		// With the receiver cleared, the next set call builds a new one.
		mWXShareResponseReceiver = null;
		mOnWXShareResponseListener = null;
		mActivity = null;
	}

	private static class WXShareResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// errCode defaults to ERR_OK when absent; a missing type reads as -1, which never
			// equals req_share.
			int nErrCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
			if (intent.getIntExtra("type", -1) == WXConfig.req_share && nErrCode == BaseResp.ErrCode.ERR_OK)
				mOnWXShareResponseListener.OnWXShareResponse();
		}
	}

}
