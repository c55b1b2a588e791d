/*
 * Opens CustomerDetailActivity for a merchant id, waits for its comments, media and goods lists to
 * load, then checks the shown record against the Stub server's customers data. It also follows
 * each tappable part to the Intent it starts. Each list shows three rows until its arrow is
 * tapped, and short parts show whole with their arrows gone. count and tap read and click ListView
 * rows by view id. The last test opens the page offline, so no detail arrives, and checks that the
 * icons then start nothing.
 */
package com.altetix.share.browse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.GoodsDetailActivity;
import com.altetix.share.activity.ImageActivity;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MapActivity;
import com.altetix.share.activity.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.altetix.share.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's page: its record, images, map, call, comments, ads and goods, each list expandable past three. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerDetailTest {

	@Test
	public void merchantPageShowsItsRecordAndListsAndEachPartOpens() throws Exception {
		Stub.start();
		final CustomerDetailActivity page = open(1);
		// The name is part of the wait because the record and the three lists may arrive in any
		// order.
		Stub.waitFor(() -> count(page, R.id.commentsListView) == 3 && count(page, R.id.mediaListView) == 3
				&& count(page, R.id.goodsListView) == 3 && text(page, R.id.customerNameTxt).length() > 0);
		Stub.idle(1000);
		Stub.screenshot(page, "browse-customer");
		assertEquals("姑苏雅苑酒店", text(page, R.id.customerNameTxt));
		assertEquals("10", text(page, R.id.likeTxt));
		assertEquals("0512-60001111", text(page, R.id.phoneTxt));
		assertEquals("江苏省苏州市姑苏区人民路10号", text(page, R.id.addressTxt));
		assertEquals("(5)", text(page, R.id.commentsTxt));
		assertEquals(5, ((GridView) page.findViewById(R.id.serviceGridview)).getAdapter().getCount());
		// Opening the page is recorded on the server, leaving visitCount at 101 after this single
		// open.
		assertEquals(101, Stub.server.byId("customers", 1).getInt("visitCount"));

		// The collapsed description is cut to 100 characters; its arrow reveals the full server
		// text.
		assertEquals(100, text(page, R.id.descriptionTxt).length());
		page.findViewById(R.id.descriptionDownImg).performClick();
		assertEquals(Stub.server.byId("customers", 1).getString("description"), text(page, R.id.descriptionTxt));
		int[] arrows = {R.id.commentsDownImg, R.id.mediaDownImg, R.id.goodsDownImg};
		int[] lists = {R.id.commentsListView, R.id.mediaListView, R.id.goodsListView};
		// The totals are 5 comments, 4 media and 4 goods, against 3 rows shown collapsed; each
		// arrow hides itself once its list is expanded.
		int[] all = {5, 4, 4};
		for (int i = 0; i < 3; i++) {
			page.findViewById(arrows[i]).performClick();
			assertEquals(all[i], count(page, lists[i]));
			assertEquals(View.GONE, page.findViewById(arrows[i]).getVisibility());
		}

		page.findViewById(R.id.smallImg).performClick();
		assertEquals(3, Stub.next(page, ImageActivity.class).getStringArrayListExtra("images").size());
		page.findViewById(R.id.addressImg).performClick();
		Intent map = Stub.next(page, MapActivity.class);
		assertEquals("姑苏雅苑酒店", map.getStringExtra("name"));
		// The map Intent carries the merchant's name and coordinates, compared to within 1e-6.
		assertEquals(31.3015, map.getDoubleExtra("latitude", 0), 1e-6);
		page.findViewById(R.id.phoneImg).performClick();
		// The phone icon starts a direct call to the shown number rather than opening the dialer.
		Intent call = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0512-60001111", call.getData().toString());

		tap(page, R.id.mediaListView, 0);
		assertEquals(1, Stub.next(page, MediaDetailActivity.class).getIntExtra("salesId", 0));
		tap(page, R.id.mediaListView, 1);
		// Media row 1 leads to LoginActivity, with its salesId 2 kept in the extras, instead of
		// the media detail that row 0 opens.
		assertEquals(2, Stub.next(page, LoginActivity.class).getExtras().getInt("salesId"));
		// Goods row 3 exists only because the goods list was expanded above.
		tap(page, R.id.goodsListView, 3);
		assertEquals(4, Stub.next(page, GoodsDetailActivity.class).getIntExtra("goodsId", 0));
	}

	@Test
	public void shortPartsShowWholeWithoutArrows() throws Exception {
		Stub.start();
		final CustomerDetailActivity page = open(4);
		Stub.waitFor(() -> count(page, R.id.commentsListView) == 2 && count(page, R.id.mediaListView) == 2
				&& count(page, R.id.goodsListView) == 1 && text(page, R.id.descriptionTxt).length() > 0);
		assertEquals(Stub.server.byId("customers", 4).getString("description"), text(page, R.id.descriptionTxt));
		for (int arrow : new int[] {R.id.descriptionDownImg, R.id.commentsDownImg, R.id.mediaDownImg, R.id.goodsDownImg}) {
			assertEquals(View.GONE, page.findViewById(arrow).getVisibility());
		}
		// For merchant 4, beforePayBtn must be visible.
		assertTrue(page.findViewById(R.id.beforePayBtn).getVisibility() == View.VISIBLE);
	}

	@Test
	public void iconsTappedWithoutTheDetailDoNothing() throws Exception {
		Stub.start();
		Stub.login(2);
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Opened offline, the page asks for no detail; the taps come once the network is back.
		NetworkInfo online = net.getActiveNetworkInfo();
		// The network is switched off before the page is created, so no detail is requested; it is
		// restored before the taps.
		shadowOf(net).setActiveNetworkInfo(null);
		CustomerDetailActivity page = open(1);
		shadowOf(net).setActiveNetworkInfo(online);
		for (int icon : new int[] {R.id.phoneImg, R.id.addressImg, R.id.favorImg}) {
			page.findViewById(icon).performClick();
		}
		Stub.idle(500);
		// Without a loaded record, no icon may start an activity or add a favorite on the server.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(0, Stub.server.list("favorites").length());
	}

	private static CustomerDetailActivity open(int id) {
		// The merchant id goes in the "id" extra, which is all the page needs to load its record.
		Intent intent = new Intent().putExtra("id", id);
		return Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
	}

	private static int count(CustomerDetailActivity page, int list) {
		return ((ListView) page.findViewById(list)).getAdapter().getCount();
	}

	private static void tap(CustomerDetailActivity page, int list, int row) {
		((ListView) page.findViewById(list)).performItemClick(null, row, row);
	}
}
