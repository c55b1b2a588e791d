// Stand-in for the umeng social SDK: a platform handler; it authorizes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	/**
	 * Registers nothing here; in umeng this adds the handler's platform to the SDK.
	 */
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
