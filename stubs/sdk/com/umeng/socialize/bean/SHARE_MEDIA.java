// Stand-in for the umeng social SDK: the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's enum has more platforms, so ordinal() and values() here do not match it.
	 */
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, TENCENT
}
