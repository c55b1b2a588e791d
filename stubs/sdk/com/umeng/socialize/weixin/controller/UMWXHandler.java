// Stand-in for the umeng social SDK: the WeChat handler, for chats or, with setToCircle, moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * Ignored here; in umeng true makes this handler share to moments.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
