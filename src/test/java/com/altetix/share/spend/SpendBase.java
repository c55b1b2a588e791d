package com.altetix.share.spend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.utils.PreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Logs user 1 in against a fresh server; helpers for the dialogs and order lists of the spending screens. */
public abstract class SpendBase {

	static final String PROFILE = "请完善传客资料后，再进行操作";

	@Before
	public void login() throws Exception {
		Stub.start();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceHelper.setLogin(app, true);
		PreferenceHelper.setUserId(app, 1);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static JSONObject user() throws Exception {
		return Stub.server.byId("users", 1);
	}

	/** Gives user 1 a birth date, so the profile counts as complete. */
	static void completeProfile() throws Exception {
		user().put("birth", 631152000000L);
	}

	/** Waits for a showing dialog with that title (not a progress dialog) and returns it. */
	static AlertDialog dialog(String title) throws Exception {
		Stub.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The order list of the tab page at that position. */
	static ListView list(FragmentActivity activity, int page) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The order number shown in a row. */
	static String rowId(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.orderIdTxt)).getText().toString();
	}

	static void clickRow(ListView list, int row) {
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}
}
