/*
 * Static helpers for the browse tests. Instead of real gestures, they call the pull-to-refresh
 * view's stored listener through reflection and use Robolectric's dialog shadows.
 */
package com.altetix.share.browse;

import android.support.v4.app.Fragment;

import com.altetix.share.Stub;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests do on the screens: pull a list, tap a row, pick in a dialog. */
class Screens {

	/** The user's pull gesture ends in the list's own refresh listener. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pull(PullToRefreshBase view, boolean up) {
		// The view holds either a two-way OnRefreshListener2 or a plain OnRefreshListener; with
		// the plain one, up is ignored.
		Object listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (listener == null) {
			((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener")).onRefresh(view);
		} else if (up) {
			((PullToRefreshBase.OnRefreshListener2) listener).onPullUpToRefresh(view);
		} else {
			((PullToRefreshBase.OnRefreshListener2) listener).onPullDownToRefresh(view);
		}
	}

	/** Taps a row of a pull-to-refresh list (row 0 is its header). */
	static void tapRow(Fragment fragment, int row) {
		// The row is shifted by one past the header, and the same value is passed as both position
		// and id.
		Stub.list(fragment).performItemClick(null, row + 1, row + 1);
	}

	/** Opens an option dialog (once its options are in) and picks the item with this text. */
	static void choose(final Fragment fragment, final int optionId, final String item) throws Exception {
		Stub.waitFor(() -> {
			// The click is repeated on every poll. A dialog opened before the options arrive lacks
			// the item, so it is reopened until the item is there.
			fragment.getView().findViewById(optionId).performClick();
			return index(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems(), item) >= 0;
		});
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(index(dialog.getItems(), item));
	}

	private static int index(CharSequence[] items, String item) {
		// A dialog with no item list gives null items, which counts as not found (-1).
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				return i;
			}
		}
		return -1;
	}
}
