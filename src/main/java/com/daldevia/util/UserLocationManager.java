package com.daldevia.util;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Locates through Android's own LocationManager: the listener gets every fix of the best enabled
 * provider until stopLocation is called.
 */
public class UserLocationManager {

	/** Least time between two fixes, in milliseconds. */
	private static final long MIN_TIME = 2000;
	/** Least distance between two fixes, in metres. */
	private static final float MIN_DISTANCE = 10;

	private LocationManager mLocationManager;
	private LocationListener mListener;

	/**
	 * Starts locating. Fixes reach the listener on the calling thread's looper. When no provider is
	 * enabled nothing is reported, so callers keep their own timeout.
	 */
	public void getLocation(Context context, LocationListener listener) {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Kept so that stopLocation can remove the listener. A second getLocation replaces the
		// listener kept here.
		mListener = listener;

		Criteria criteria = new Criteria();
		// Coarse accuracy, and no provider that costs money.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setCostAllowed(false);
		// true means only enabled providers are looked at. The result is null when none is
		// enabled, and then nothing is requested.
		String provider = mLocationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// This form delivers on the calling thread's looper, so it must run on a thread that
			// has one, such as the main thread.
			mLocationManager.requestLocationUpdates(provider, MIN_TIME,
					MIN_DISTANCE, listener);
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Does nothing before getLocation has run.
		if (mLocationManager != null && mListener != null) {
			mLocationManager.removeUpdates(mListener);
		}
	}
}
