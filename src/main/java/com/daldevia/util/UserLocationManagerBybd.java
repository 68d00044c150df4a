package com.daldevia.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates through the Baidu location client: the listener gets a fix with its address every
 * SCAN_SPAN milliseconds until stopLocation is called.
 */
public class UserLocationManagerBybd {

	/** Time between two fixes, in milliseconds. */
	private static final int SCAN_SPAN = 3000;

	private LocationClient mLocationClient;
	private BDLocationListener mListener;

	/**
	 * Starts locating. Coordinates are China's (gcj02), the ones the shop service's nearby-store
	 * lookups take (searched Baidu addresses are turned into them by LocationTransManager).
	 */
	public void getLocation(Context context, BDLocationListener listener) {
		mListener = listener;
		// Each call makes a new client and keeps only that one, so call stopLocation before
		// calling this again.
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(listener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Changing the coordinate type would give the service points in another coordinate system.
		option.setCoorType("gcj02");
		option.setScanSpan(SCAN_SPAN);
		// Without this, each fix carries coordinates only and no address.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationClient != null) {
			// Unregistered first, then stopped.
			mLocationClient.unRegisterLocationListener(mListener);
			mLocationClient.stop();
		}
	}
}
