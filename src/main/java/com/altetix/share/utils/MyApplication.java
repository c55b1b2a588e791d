/*
 * Sets up the process on start: it initialises MyVolley, then creates a Baidu LocationClient with
 * a listener that saves each fix into PreferenceHelper and forwards it to one optional receiver.
 * The client is created and registered here but not started, so fixes arrive only once something
 * starts it.
 */
package com.altetix.share.utils;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class MyApplication extends Application {

	public LocationClient mLocationClient;
	/**
	 * Only one receiver at a time: assigning a new one replaces the old one, and null stops
	 * forwarding.
	 */
	public CustomerLocationListener customerLocationListener;

	/** 定位结果的接收者 */
	public interface CustomerLocationListener {
		void newLocation(BDLocation location);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because every MyVolley call depends on the queue and loader that init
		// creates.
		MyVolley.init(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				PreferenceHelper.setLatitude(MyApplication.this, location.getLatitude());
				PreferenceHelper.setLongitude(MyApplication.this, location.getLongitude());
				PreferenceHelper.setAddr(MyApplication.this, location.getAddrStr());
				PreferenceHelper.setCurCityName(MyApplication.this, location.getCity());
				// The preferences are updated on every fix, whether or not a receiver is set.
				if (customerLocationListener != null) {
					customerLocationListener.newLocation(location);
				}
			}
		});
	}
}
