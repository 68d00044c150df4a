// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient. There is no Baidu
// location service here: after start() each registered listener gets, on the main thread, a network
// fix whose coordinates come from the Java system properties daldevia.latitude and
// daldevia.longitude (default: People's Square, Shanghai), with the address of daldevia.address
// (province, city, district, street and number, space-separated) when the option asks for one.
// With a scan span of 1000 ms or more it repeats every span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String DEFAULT_LATITUDE = "31.2304";
	public static final String DEFAULT_LONGITUDE = "121.4737";
	public static final String DEFAULT_ADDRESS = "上海市 上海市 黄浦区 人民大道 200号";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation currentLocation() {
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeNetWorkLocation);
		location.setLatitude(Double.parseDouble(System.getProperty("daldevia.latitude", DEFAULT_LATITUDE)));
		location.setLongitude(Double.parseDouble(System.getProperty("daldevia.longitude", DEFAULT_LONGITUDE)));
		if (option.isNeedAddress()) {
			String[] address = System.getProperty("daldevia.address", DEFAULT_ADDRESS).trim().split("\\s+", 5);
			location.setAddress(part(address, 0), part(address, 1), part(address, 2), part(address, 3), part(address, 4));
		}
		return location;
	}

	private static String part(String[] parts, int index) {
		return index < parts.length ? parts[index] : "";
	}
}
