/*
 * Exercises the city tab of MainActivity: its goods page and its merchants page, each filled from
 * the Stub server into a public dataList. Filter picks, pulls and row taps go through the Screens
 * helpers. Each step is followed by a wait on the size or content of dataList, because loading
 * finishes asynchronously. nearestFirst checks the distance order of the nearest sort, and the
 * last test races a filter pick against a page load already in flight.
 */
package com.altetix.share.browse;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CityCustomerFragment;
import com.altetix.share.activity.CityFragment;
import com.altetix.share.activity.CityMediaFragment;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.GoodsDetailActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.entity.Customer;
import com.altetix.share.entity.GoodsInfo;
import com.altetix.share.utils.PreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city tab: its goods and merchants pages, their filters, paging, reload, location and rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityTabTest {

	@Test
	public void goodsAndMerchantsListNarrowReloadAndOpen() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.city).performClick();
		CityFragment city = Stub.fragment(main, CityFragment.class);
		final CityMediaFragment goods = city.cityMediaFragment;
		final CityCustomerFragment shops = city.cityCustomerFragment;
		Stub.waitFor(() -> goods.dataList.size() == 10 && shops.dataList.size() == 10);
		Stub.idle(1000);
		Stub.screenshot(main, "browse-city");

		// Filters combine: the hotel category cuts ten rows to four, and the 2000+ price band then
		// cuts them to two, all from merchant 1.
		Screens.choose(goods, R.id.option2Txt, "酒店住宿");
		Stub.waitFor(() -> goods.dataList.size() == 4);
		Screens.choose(goods, R.id.option4Txt, "2000积分以上");
		Stub.waitFor(() -> goods.dataList.size() == 2);
		for (GoodsInfo g : goods.dataList) {
			assertTrue(Integer.parseInt(g.getGoodsPrice()) >= 2000 && g.getCustomerId() == 1);
		}
		Screens.choose(goods, R.id.option3Txt, "工业园区");
		// A district with no matching goods empties the list and must show emptyTxt.
		Stub.waitFor(() -> goods.dataList.isEmpty());
		assertEquals(View.VISIBLE, goods.getView().findViewById(R.id.emptyTxt).getVisibility());
		// Switching to a district that has matches restores the two rows, keeping the category and
		// price filters.
		Screens.choose(goods, R.id.option3Txt, "姑苏区");
		Stub.waitFor(() -> goods.dataList.size() == 2);
		Screens.tapRow(goods, 1);
		// The tapped row's id, not its position, is what GoodsDetailActivity receives.
		assertEquals(goods.dataList.get(1).getId(), Stub.next(main, GoodsDetailActivity.class).getIntExtra("goodsId", 0));

		// Goods 2's title is changed on the server, and a pull with false, which reloads from the
		// top, must show the new title in row 0.
		Stub.server.byId("goods", 2).put("goodsTitle", "豪华江景房一晚");
		Screens.pull((PullToRefreshBase) goods.getView().findViewById(R.id.listView), false);
		Stub.waitFor(() -> "豪华江景房一晚".equals(goods.dataList.get(0).getGoodsTitle()));

		// The system property is the address the refreshed location should show. It is cleared
		// afterwards so that later tests start without it.
		System.setProperty("location.addr", "江苏省苏州市工业园区星湖街88号");
		goods.getView().findViewById(R.id.refreshImg).performClick();
		final TextView addr = (TextView) goods.getView().findViewById(R.id.addrTxt);
		Stub.waitFor(() -> addr.getText().toString().equals("江苏省苏州市工业园区星湖街88号"));
		System.clearProperty("location.addr");

		main.findViewById(R.id.title2Txt).performClick();
		Screens.choose(shops, R.id.option2Txt, "餐饮");
		Stub.waitFor(() -> shops.dataList.size() == 3);
		for (Customer c : shops.dataList) {
			// The 餐饮 category keeps only merchants whose bizType is 2.
			assertEquals(2, c.getBizType());
		}
		Screens.choose(shops, R.id.option1Txt, "活动报名");
		Stub.waitFor(() -> shops.dataList.size() == 1);
		assertEquals("木渎农家菜", shops.dataList.get(0).getCompanyName());
		Stub.idle(1000);
		Stub.screenshot(main, "browse-city-shops");
		Screens.tapRow(shops, 0);
		// The one remaining shop has id 6, and tapping it passes that id to
		// CustomerDetailActivity.
		assertEquals(6, Stub.next(main, CustomerDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void nearestFirstAcrossPagesAndTheLastPageSaysSo() throws Exception {
		Stub.start();
		// With this stored position, merchant 1 is the nearest, at a distance of 1.28.
		PreferenceHelper.setLatitude(RuntimeEnvironment.getApplication(), 31.299);
		PreferenceHelper.setLongitude(RuntimeEnvironment.getApplication(), 120.585);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.city).performClick();
		final CityCustomerFragment shops = Stub.fragment(main, CityFragment.class).cityCustomerFragment;
		Stub.waitFor(() -> shops.dataList.size() == 10);
		Screens.choose(shops, R.id.option4Txt, "离我最近");
		Stub.waitFor(() -> shops.dataList.size() == 10 && nearestFirst(shops.dataList));
		assertEquals(1, shops.dataList.get(0).getId());
		assertEquals(1.28, shops.dataList.get(0).getDistance(), 0.001);
		Screens.pull((PullToRefreshBase) shops.getView().findViewById(R.id.listView), true);
		// A pull with true loads the next page: 10 + 5 rows gives 15. Because the page was short,
		// it ends with the last-page toast.
		Stub.waitFor(() -> shops.dataList.size() == 15);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		// The order must also hold across the appended page, not only within each page.
		assertTrue(nearestFirst(shops.dataList));
	}

	@Test
	public void aFilterPickedWhileTheNextPageLoadsShowsOnlyItsRows() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.city).performClick();
		final CityMediaFragment goods = Stub.fragment(main, CityFragment.class).cityMediaFragment;
		Stub.waitFor(() -> goods.dataList.size() == 10);
		Stub.idle(1000);
		Screens.pull((PullToRefreshBase) goods.getView().findViewById(R.id.listView), true);
		// the next page's reply waits on the main looper while the user picks 酒店住宿
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Sleeps until the main looper has queued work, meaning the next page's reply is
			// waiting, and gives up after about 20 seconds.
			Thread.sleep(20);
		}
		goods.getView().findViewById(R.id.option2Txt).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The category is found by its label rather than by a fixed position in the dialog.
		dialog.clickOnItem(java.util.Arrays.asList(dialog.getItems()).indexOf("酒店住宿"));
		Stub.idle(1000);
		// Only the category's four rows may remain; if the pending page had been appended, rows
		// from other merchants would show up.
		assertEquals(4, goods.dataList.size());
		for (GoodsInfo g : goods.dataList) {
			assertEquals(1, g.getCustomerId());
		}
	}

	/**
	 * True when distances never decrease from one row to the next; equal neighbours and lists of
	 * zero or one row pass.
	 */
	private static boolean nearestFirst(java.util.List<Customer> rows) {
		for (int i = 1; i < rows.size(); i++) {
			if (rows.get(i - 1).getDistance() > rows.get(i).getDistance()) {
				return false;
			}
		}
		return true;
	}
}
