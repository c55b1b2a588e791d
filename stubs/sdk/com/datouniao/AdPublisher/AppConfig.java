// Stand-in for the datouniao (movie) offer-wall SDK: its settings, which the stand-in does not use.
package com.datouniao.AdPublisher;

import android.content.Context;

public class AppConfig {

	public void setAppID(String appId) {
	}

	public void setSecretKey(String secretKey) {
	}

	public void setCtx(Context ctx) {
	}

	public void setClientUserID(String clientUserId) {
	}

	public void setReceiveNotifier(ReceiveNotifier notifier) {
	}
}
