// Stand-in for the umeng social SDK: every share succeeds at once, as if the platform had posted it.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	/** A listener registered more than once is kept once. */
	public void registerListener(SnsPostListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Reports a completed share (code 200) to the given listener and to each registered one. A
	 * listener that is both given and registered hears it once.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		List<SnsPostListener> all = new ArrayList<SnsPostListener>();
		all.add(listener);
		for (SnsPostListener l : listeners) {
			if (!all.contains(l)) {
				all.add(l);
			}
		}
		SocializeEntity entity = new SocializeEntity();
		// Both callbacks run synchronously, before postShare returns, and carry nothing of the
		// content set; the umeng SDK reports only after the platform answers.
		for (SnsPostListener l : all) {
			l.onStart();
			l.onComplete(platform, 200, entity);
		}
	}
}
