/*
 * Tests MyClientActivity for user 1, which lists referred merchants ten per page in a
 * PullToRefreshListView. The first page is checked row by row through the row helper. An upward
 * drag at the bottom then loads the two remaining merchants and raises the last-page toast.
 * Clicking the last row must open CustomerDetailActivity for that merchant.
 */
package com.altetix.share.more;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.MyClientActivity;
import com.altetix.share.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MyClientActivity lists the merchants the user referred, ten at a time; a row opens the merchant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyClientTest {

	@Test
	public void referredMerchantsPageAndOpen() throws Exception {
		StubServer s = Stub.start();
		Stub.login(1);
		MyClientActivity screen = Robolectric.buildActivity(MyClientActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listView);
		final ListView list = pull.getRefreshableView();
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page stops at 10 rows even though the server has 12.
		Stub.waitFor(() -> rows.getCount() == 10);
		assertEquals(s.byId("customers", 1).getString("companyName") + " 13912340001 1280", row(list, rows, 0));
		// Row 2's amount shows 0 followed by a day count measured up to today, so the expected
		// text is computed from the clock at run time.
		long days = ChronoUnit.DAYS.between(LocalDate.parse("2026-01-20"), LocalDate.now());
		assertEquals(s.byId("customers", 3).getString("companyName") + " 13912340003 0(" + days + "天)", row(list, rows, 2));
		Stub.screenshot(screen, "myclient");

		// The list is first scrolled to its end, because only a drag that starts at the bottom
		// pulls in the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag goes upward 400 px from 10 px above the bottom edge.
		Stub.drag(pull, pull.getWidth() / 2f, pull.getHeight() - 10, pull.getHeight() - 410);
		// Twelve rows means the second page brought the last 2, and the toast confirms that no
		// further page exists.
		Stub.waitFor(() -> rows.getCount() == 12);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		// Position 12 is the twelfth data row, because the header takes position 0; here that row
		// is merchant 12.
		list.performItemClick(null, 12, 12);
		Intent merchant = Stub.next(screen, CustomerDetailActivity.class);
		assertEquals(12, merchant.getIntExtra("id", 0));
	}

	/**
	 * Renders row i the way the screen does and joins its name, mobile and amount with single
	 * spaces.
	 */
	private static String row(ListView list, ListAdapter rows, int i) {
		View row = rows.getView(i, null, list);
		return ((TextView) row.findViewById(R.id.customerNameTxt)).getText() + " "
				+ ((TextView) row.findViewById(R.id.mobileTxt)).getText() + " "
				+ ((TextView) row.findViewById(R.id.amountTxt)).getText();
	}
}
