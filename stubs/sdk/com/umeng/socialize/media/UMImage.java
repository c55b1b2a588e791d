// Stand-in for the umeng social SDK: a share image; the stand-in loads nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	public UMImage(Context context, String url) {
	}
}
