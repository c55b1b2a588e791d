/*
 * Static helpers for the earn tests: open an ad the way a list row does, take the popup window a
 * button shows, and read the resource an icon came from.
 */
package com.altetix.share.earn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.altetix.share.Stub;
import com.altetix.share.activity.MediaDetailActivity;
import com.altetix.share.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the earning tests do on the screens: open an ad, find its popup board, read an icon. */
class Boards {

	/** Opens the ad as a list row does and waits for its detail (and, logged in, its favourite record). */
	static MediaDetailActivity ad(int salesId) throws Exception {
		// salesType is read from the server record, so callers pass only salesId.
		Intent intent = new Intent().putExtra("salesType", Stub.server.byId("media", salesId).getInt("salesType"))
				.putExtra("salesId", salesId);
		final MediaDetailActivity ad = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
		final boolean login = PreferenceHelper.getLogin(ad);
		// The private fields are polled by reflection. userFavorite is only awaited when logged
		// in, so a guest does not wait for it.
		Stub.waitFor(() -> ReflectionHelpers.getField(ad, "model") != null
				&& (!login || ReflectionHelpers.getField(ad, "userFavorite") != null));
		return ad;
	}

	/** Taps the button and returns the popup board it shows. */
	static View board(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// Popups are added to the window manager, so the last view added is the board the tap just
		// opened.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	static int icon(Activity activity, int id) {
		// This returns the drawable's resource id, for comparison with R.drawable values.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
