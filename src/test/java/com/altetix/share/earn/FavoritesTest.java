/*
 * Robolectric tests drive the favourite toggle on the merchant, ad and goods detail screens, and
 * the two lists of FavoritesActivity, against the stub server that Stub.start resets. Every check
 * reads two sources: what the screen shows, through the favorTxt count or the favorImg drawable,
 * and what the server stored in its "favorites" list. Replies arrive asynchronously, so each click
 * is followed by a Stub.waitFor on a visible change before anything is asserted. The first test
 * relies on its order, because each step leaves the server list empty for the next one to read at
 * index 0.
 */
package com.altetix.share.earn;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.FavoritesActivity;
import com.altetix.share.activity.GoodsDetailActivity;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MediaDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static com.altetix.share.Stub.list;
import static com.altetix.share.Stub.rows;
import static org.junit.Assert.assertEquals;

/** Favourites: the button on merchant, ad and goods detail, and the two lists of FavoritesActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {

	@Test
	public void favouriteAddsThenRemovesOnEachDetailAndAGuestLogsIn() throws Exception {
		// A fresh server comes first, and login(2) makes user 2 the owner of every favourite added
		// in this test.
		Stub.start();
		Stub.login(2);
		final CustomerDetailActivity shop = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		final TextView count = (TextView) shop.findViewById(R.id.favorTxt);
		// The private "model" field is filled only once the merchant reply has been applied, so
		// the count "0" is read from server data and not from a screen that is still loading.
		Stub.waitFor(() -> ReflectionHelpers.getField(shop, "model") != null);
		assertEquals("0", count.getText().toString());
		shop.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> count.getText().toString().equals("1"));
		// The add and remove pairs below fix the meaning of the two icons: cyxq02_03 follows an
		// add and cyxq01_03 follows a remove.
		assertEquals(R.drawable.cyxq02_03, Boards.icon(shop, R.id.favorImg));
		shop.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> count.getText().toString().equals("0"));
		assertEquals(R.drawable.cyxq01_03, Boards.icon(shop, R.id.favorImg));

		final MediaDetailActivity ad = Boards.ad(3);
		ad.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> Boards.icon(ad, R.id.favorImg) == R.drawable.cyxq02_03);
		// Index 0 is this ad's row because the merchant favourite above was already removed,
		// leaving the list empty before this add.
		assertEquals(3, Stub.server.list("favorites").getJSONObject(0).getInt("salesId"));
		// A second, newly opened screen for ad 3 also shows the favourited icon, so the state is
		// loaded from the server and not kept by the first screen.
		assertEquals(R.drawable.cyxq02_03, Boards.icon(Boards.ad(3), R.id.favorImg));
		ad.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> Boards.icon(ad, R.id.favorImg) == R.drawable.cyxq01_03);
		// The remove really deletes the row on the server, which lets the goods check below read
		// index 0 again.
		assertEquals(0, Stub.server.list("favorites").length());

		final GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", 2)).setup().get();
		// This screen has no model field to poll, so a fixed 500 ms of idling lets its reply land
		// before the click.
		Stub.idle(500);
		goods.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> Boards.icon(goods, R.id.favorImg) == R.drawable.cyxq02_03);
		assertEquals(2, Stub.server.list("favorites").getJSONObject(0).getInt("goodsId"));
		goods.findViewById(R.id.favorImg).performClick();
		Stub.waitFor(() -> Boards.icon(goods, R.id.favorImg) == R.drawable.cyxq01_03);

		// After login(0), the same click on an ad must start LoginActivity instead of changing a
		// favourite.
		Stub.login(0);
		MediaDetailActivity guest = Boards.ad(3);
		guest.findViewById(R.id.favorImg).performClick();
		Stub.next(guest, LoginActivity.class);
	}

	@Test
	public void favoritesListsMerchantsAndAdsAndARowOpensItsDetail() throws Exception {
		Stub.start();
		Stub.login(2);
		// Four rows are seeded: a merchant (salesType -1), an ad (salesType 2), a goods row
		// (salesType 1) and a merchant of user 1. The wait below expects exactly one row in each
		// list, so both the goods row and the other user's row must be filtered out.
		Stub.server.list("favorites").put(new JSONObject("{id:1, userId:2, salesType:-1, salesId:4}"))
				.put(new JSONObject("{id:2, userId:2, salesType:2, salesId:7}"))
				.put(new JSONObject("{id:3, userId:2, salesType:1, goodsId:2}"))
				.put(new JSONObject("{id:4, userId:1, salesType:-1, salesId:1}"));
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		final ListView shops = list(favorites, 0);
		final ListView ads = list(favorites, 1);
		Stub.waitFor(() -> rows(shops) == 1 && rows(ads) == 1);
		// Position 1 is the first data row after the list's header view.
		shops.performItemClick(null, 1, 1);
		Intent shop = Stub.next(favorites, CustomerDetailActivity.class);
		// The merchant row passes its salesId 4 as "id", and the ad row passes salesId 7 and
		// salesType 2 under their own names.
		assertEquals(4, shop.getIntExtra("id", 0));
		ads.performItemClick(null, 1, 1);
		Intent ad = Stub.next(favorites, MediaDetailActivity.class);
		assertEquals(7, ad.getIntExtra("salesId", 0));
		assertEquals(2, ad.getIntExtra("salesType", 0));
	}

	/** Lists left before their replies arrive (here: refusals, as logged in elsewhere) stay quiet. */
	@Test
	public void leavingBeforeTheListsArriveIsQuiet() throws Exception {
		Stub.start();
		Stub.login(2);
		// Changing the device stored for the user makes the server refuse this session, so both
		// list requests come back as refusals after the screen has been left.
		Stub.user(2).put("device", "another-phone");
		Stub.openAndLeave(FavoritesActivity.class);
	}
}
