// Stand-in for the Baidu location SDK's client: start() delivers one location on the main thread,
// its address from System properties location.province, location.city, location.district.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Handler main = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The Baidu SDK starts a location service here and can keep reporting real positions; this
	 * stub posts one made-up fix only.
	 */
	public void start() {
		boolean address = option.needAddress;
		final BDLocation location = new BDLocation(
				address ? System.getProperty("location.province", "广东省") : null,
				address ? System.getProperty("location.city", "深圳市") : null,
				address ? System.getProperty("location.district", "南山区") : null);
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		main.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	// Ends locating: a location start() has not delivered yet is dropped.
	public void stop() {
		main.removeCallbacksAndMessages(null);
	}
}
