/*
 * Tests of the nation tab of MainActivity. After a click on R.id.nation, the CountryFragment found
 * by Stub.fragment holds its pages as fields, and the tests read their dataList to see what the
 * server returned. Paging is driven with Screens.pull and the filters with Screens.choose. Each
 * change is awaited by polling the list's size or order. The second test follows a guest through
 * the login screen and back to the ad that was tapped.
 */
package com.altetix.share.browse;

import android.content.Intent;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CountryCustomerFragment;
import com.altetix.share.activity.CountryFragment;
import com.altetix.share.activity.CountryMediaFragment;
import com.altetix.share.activity.JifenqiangFragment;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.MediaDetailActivity;
import com.altetix.share.entity.Customer;
import com.altetix.share.entity.Media;
import com.altetix.share.utils.PreferenceHelper;
import com.dianru.sdk.DRActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nation tab: the ads list with its filters and paging, the merchants page, the offer wall, and ads that need login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NationTabTest {

	@Test
	public void adsPageToTheEndNarrowAndSortAndMerchantsListNationwide() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nation).performClick();
		CountryFragment nation = Stub.fragment(main, CountryFragment.class);
		final CountryMediaFragment ads = nation.countryMediaFragment;
		// The first page holds 10 rows.
		Stub.waitFor(() -> ads.dataList.size() == 10);
		Stub.idle(1000);
		Stub.screenshot(main, "browse-nation");
		PullToRefreshBase list = (PullToRefreshBase) ads.getView().findViewById(R.id.listView);
		// Each pull-up appends one page: 20, 30, then 32. The last page has only 2 rows, which
		// raises the last-page toast.
		for (final int size : new int[] {20, 30, 32}) {
			Screens.pull(list, true);
			Stub.waitFor(() -> ads.dataList.size() == size);
		}
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		Screens.choose(ads, R.id.option2Txt, "餐饮");
		// Choosing a category starts again from page one, and the next filter narrows within it: 8
		// rows, then 5.
		Stub.waitFor(() -> ads.dataList.size() == 8);
		Screens.choose(ads, R.id.option1Txt, "美食优惠");
		Stub.waitFor(() -> ads.dataList.size() == 5);
		Screens.choose(ads, R.id.option3Txt, "人气最高");
		// A sort keeps the 5 rows and only reorders them, so the wait is on order, not size.
		Stub.waitFor(() -> mostVisitedFirst(ads.dataList));
		for (Media m : ads.dataList) {
			// Each remaining row must match both filters on the stub data: sales type 2 and one of
			// these merchants.
			assertTrue(m.getSalesType() == 2 && java.util.Arrays.asList(4, 5, 6, 18, 19).contains(m.getCustomerId()));
		}

		main.findViewById(R.id.title3Txt).performClick();
		final CountryCustomerFragment shops = nation.countryCustomerFragment;
		Stub.waitFor(() -> shops.dataList.size() == 10);
		Screens.choose(shops, R.id.option2Txt, "生活服务");
		Stub.waitFor(() -> shops.dataList.size() == 4);
		Set<String> cities = new HashSet<String>();
		for (Customer c : shops.dataList) {
			// The first two characters of each address stand for its city; two distinct values
			// show the list spans cities.
			cities.add(c.getAddress().substring(0, 2));
		}
		assertEquals(2, cities.size());
		Stub.idle(1000);
		Stub.screenshot(main, "browse-nation-shops");
	}

	private static boolean mostVisitedFirst(java.util.List<Media> rows) {
		// Neighbours are compared pairwise, so ties pass, and an empty or one-row list is true.
		for (int i = 1; i < rows.size(); i++) {
			if (rows.get(i - 1).getVisitCount() < rows.get(i).getVisitCount()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void offerWallAndAdsThatNeedLoginAskAGuestToLogIn() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nation).performClick();
		main.findViewById(R.id.title2Txt).performClick();
		CountryFragment nation = Stub.fragment(main, CountryFragment.class);
		JifenqiangFragment wall = nation.jifenqiangFragment;
		wall.getView().findViewById(R.id.dianruLayout).performClick();
		// A guest tapping the offer wall goes to login with no "class" extra.
		assertNull(Stub.next(main, LoginActivity.class).getStringExtra("class"));

		final CountryMediaFragment ads = nation.countryMediaFragment;
		Stub.waitFor(() -> ads.dataList.size() == 10);
		assertFalse(ads.dataList.get(0).getHasRead());
		Screens.tapRow(ads, 0);
		Intent first = Stub.next(main, MediaDetailActivity.class);
		assertEquals(1, first.getIntExtra("salesId", 0));
		// Opening the detail screen records the read on the server; the pull-down below reloads
		// row 0 with hasRead true.
		Robolectric.buildActivity(MediaDetailActivity.class, first).setup();
		Stub.idle(300);
		Screens.pull((PullToRefreshBase) ads.getView().findViewById(R.id.listView), false);
		Stub.waitFor(() -> ads.dataList.size() == 10 && ads.dataList.get(0).getHasRead());
		assertFalse(ads.dataList.get(1).getHasRead());
		Screens.tapRow(ads, 1);
		// Row 1 needs login: a guest is sent to LoginActivity with an Intent, which is then built
		// and signed in.
		Intent login = Stub.next(main, LoginActivity.class);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		Stub.signIn(screen, "13800000001", "123456");
		// After sign-in the login screen itself starts the tapped ad, carrying salesId 2 and
		// salesType 6 through.
		Intent detail = Stub.next(screen, MediaDetailActivity.class);
		assertEquals(2, detail.getIntExtra("salesId", 0));
		assertEquals(6, detail.getIntExtra("salesType", 0));

		int[] walls = {R.id.gameLayout, R.id.movieLayout, R.id.duomenLayout, R.id.yijifenLayout};
		// These four walls start nothing at all.
		for (int id : walls) {
			wall.getView().findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		wall.getView().findViewById(R.id.dianruLayout).performClick();
		Stub.next(main, DRActivity.class);
		// The sign-in above stored user id 1, and with it the offer wall now opens DRActivity.
		assertEquals("1", PreferenceHelper.getUserId(main) + "");
	}
}
