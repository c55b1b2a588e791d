// Stand-in for the umeng social SDK: the content of a share to one platform; the stand-in posts
// nothing, so it keeps nothing.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {

	public void setTitle(String title) {
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
