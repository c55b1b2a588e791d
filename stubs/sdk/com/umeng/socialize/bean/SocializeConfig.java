// Stand-in for the umeng social SDK: the service's config. No authorization is ever started, so
// no request code has a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void closeToast() {
	}

	/**
	 * The handler is dropped, unlike in umeng, which keeps it for getSsoHandler to return.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
