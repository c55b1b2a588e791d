// Stand-in for the Baidu location SDK: it stands in for the device's position, which is read from
// the system properties location.latitude, location.longitude and location.addr (default: Suzhou).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/**
	 * The context is not kept here, whereas Baidu's client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts locating; one fix follows on the main thread. */
	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped before the fix arrives hears nothing.
				if (!started) {
					return;
				}
				BDLocation location = current();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The city is the part of the address up to its first 市, after the province if there is one. */
	private static BDLocation current() {
		double latitude = Double.parseDouble(System.getProperty("location.latitude", "31.299"));
		double longitude = Double.parseDouble(System.getProperty("location.longitude", "120.585"));
		String addr = System.getProperty("location.addr", "江苏省苏州市姑苏区人民路");
		int from = addr.indexOf("省") + 1;
		int to = addr.indexOf("市", from);
		String city = to < 0 ? "" : addr.substring(from, to + 1);
		return new BDLocation(latitude, longitude, addr, city);
	}
}
