/*
 * Provides the shared setup and helpers for the spending tests. Before each test it starts the
 * server afresh and logs user 1 in, so no balance, credit or order carries over between tests. The
 * helpers wait for asynchronous dialogs and toasts, and they map data rows to list positions past
 * any header views.
 */
package com.altetix.share.spend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Logs user 1 in against a fresh server; helpers for the dialogs and order lists of the spending screens. */
public abstract class SpendBase {

	static final String PROFILE = "请完善传客资料后，再进行操作";

	@Before
	public void login() throws Exception {
		// The server must be started before the login, which goes to it.
		Stub.start();
		Stub.login(1);
	}

	/** Gives user 1 a birth date, so the profile counts as complete. */
	static void completeProfile() throws Exception {
		// Any birth value makes the profile complete. The tests remove the key again when they
		// want the server to refuse a submit.
		Stub.user(1).put("birth", 631152000000L);
	}

	/** Taps the screen's commit button and waits for the toast. */
	static void commit(Activity a, String expectedToast) throws Exception {
		a.findViewById(R.id.commitBtn).performClick();
		Stub.waitToast(expectedToast);
	}

	/** Waits for a showing dialog with that title (not a progress dialog) and returns it. */
	static AlertDialog dialog(String title) throws Exception {
		Stub.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so a loading spinner could otherwise be
			// mistaken for the dialog being waited for.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The order number shown in a row. */
	static String rowId(ListView list, int row) {
		// Row 0 is the first data row. Any headers come before it, so with one header, row 0 is
		// position 1.
		int position = row + list.getHeaderViewsCount();
		// The row view is built fresh from the adapter, passing null as the view to reuse.
		return Stub.text(list.getAdapter().getView(position, null, list), R.id.orderIdTxt);
	}

	static void clickRow(ListView list, int row) {
		// The click goes to the list's item listener with no view and id 0, so the listener is
		// expected to use only the position.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}
}
