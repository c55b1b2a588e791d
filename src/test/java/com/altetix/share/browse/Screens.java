package com.altetix.share.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.altetix.share.Stub;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.altetix.share.Stub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests do on the screens: find a hosted fragment, pull a list, pick in a dialog. */
class Screens {

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The user's pull gesture ends in the list's own refresh listener. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pull(PullToRefreshBase view, boolean up) {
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
		ListView list = ((PullToRefreshListView) fragment.getView().findViewById(com.altetix.share.R.id.listView)).getRefreshableView();
		list.performItemClick(null, row + 1, row + 1);
	}

	/** Opens an option dialog (once its options are in) and picks the item with this text. */
	static void choose(final Fragment fragment, final int optionId, final String item) throws Exception {
		Stub.waitFor(() -> {
			fragment.getView().findViewById(optionId).performClick();
			return index(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems(), item) >= 0;
		});
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(index(dialog.getItems(), item));
	}

	private static int index(CharSequence[] items, String item) {
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				return i;
			}
		}
		return -1;
	}

	/** A screenshot once the images are in (Volley's image loader hands them over 100 ms later, by the looper's clock). */
	static void shot(Activity activity, String name) throws Exception {
		Stub.idle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Stub.screenshot(activity, name);
	}

	static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
