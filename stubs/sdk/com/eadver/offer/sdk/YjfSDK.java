// Stand-in for the yijifen offer-wall SDK: records nothing.
package com.eadver.offer.sdk;

import android.content.Context;

public class YjfSDK {

	private static final YjfSDK instance = new YjfSDK();

	public static YjfSDK getInstance(Context context, Object notifier) {
		return instance;
	}

	public void initInstance(String appId, String appKey, String devId, String sdkVersion) {
	}

	public void setDoNotify(boolean doNotify) {
	}

	public void setCoopInfo(String coopInfo) {
	}

	public void recordAppClose() {
	}
}
