/*
 * Tests that SearchActivity sends its keyword back to MainActivity. The search goes out as an
 * Intent with CLEAR_TOP and SINGLE_TOP, which the test hands to the live activity through
 * controller.newIntent. MainActivity then switches to the tab and inner page chosen by the scope
 * radio button. Scope 0 goes to the city ads, scope 1 to the city merchants, scope 2 to the nation
 * ads and scope 3 to the nation merchants. Each accepted keyword is stored in PreferenceHelper's
 * history, and the history list can run a search again.
 */
package com.altetix.share.browse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CityFragment;
import com.altetix.share.activity.CountryFragment;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.SearchActivity;
import com.altetix.share.entity.Customer;
import com.altetix.share.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the home box and the tabs' icons: each scope lands on its tab and page, the history, the empty keyword. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

	@Test
	public void eachScopeShowsItsMatchesAndTheKeywordJoinsTheHistory() throws Exception {
		Stub.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final CityFragment city = Stub.fragment(main, CityFragment.class);
		final CountryFragment nation = Stub.fragment(main, CountryFragment.class);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);

		main.findViewById(R.id.searchEdt).performClick();
		search(controller, Stub.next(main, SearchActivity.class), R.id.scope0Rb, "套餐");
		// The goods scope lands on the city tab, pager item 1, with 2 matches.
		Stub.waitFor(() -> city.cityMediaFragment.dataList.size() == 2);
		assertEquals(1, tabs.getCurrentItem());
		assertEquals("酒店下午茶套餐", city.cityMediaFragment.dataList.get(0).getGoodsTitle());
		Stub.idle(1000);
		Stub.screenshot(main, "browse-search-goods");

		city.getView().findViewById(R.id.searchImg).performClick();
		search(controller, Stub.next(main, SearchActivity.class), R.id.scope1Rb, "酒店");
		// The city merchants page shows 3 rows, each with the keyword in its name.
		Stub.waitFor(() -> names(city.cityCustomerFragment.dataList, "酒店") == 3);
		assertEquals(1, ((ViewPager) city.getView().findViewById(R.id.pager)).getCurrentItem());

		nation.getView().findViewById(R.id.searchImg).performClick();
		search(controller, Stub.next(main, SearchActivity.class), R.id.scope2Rb, "火锅");
		Stub.waitFor(() -> nation.countryMediaFragment.dataList.size() == 2);
		assertEquals(2, tabs.getCurrentItem());
		assertTrue(nation.countryMediaFragment.dataList.get(1).getTitle().startsWith("陆家嘴火锅"));

		Intent again = new Intent(main, SearchActivity.class);
		SearchActivity history = Robolectric.buildActivity(SearchActivity.class, again).setup().get();
		ListView list = (ListView) history.findViewById(R.id.historyList);
		// Three searches left three keywords in the history list.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(PreferenceHelper.getHistory(main).contains("酒店"));
		((android.widget.RadioButton) history.findViewById(R.id.scope3Rb)).performClick();
		for (int i = 0; i < 3; i++) {
			if (list.getAdapter().getItem(i).equals("酒店")) {
				list.performItemClick(null, i, i);
			}
		}
		// Robolectric does not deliver the Intent to the running MainActivity, so it is handed
		// over here.
		controller.newIntent(Stub.next(history, MainActivity.class));
		// Nationwide, the same keyword finds 5 merchants, against 3 in the city.
		Stub.waitFor(() -> names(nation.countryCustomerFragment.dataList, "酒店") == 5);
		assertEquals(2, ((ViewPager) nation.getView().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aRecreatedMainScreenStillOpensItsTabsAndSearches() throws Exception {
		Stub.start();
		// recreate rebuilds the activity and its fragments, so CountryFragment is looked up after
		// the search, from the new activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		MainActivity main = controller.get();
		// The city tab is selected first, so that landing on tab 2 is a real move.
		main.findViewById(R.id.city).performClick();
		search(controller, new Intent(main, SearchActivity.class), R.id.scope2Rb, "火锅");
		final CountryFragment nation = Stub.fragment(main, CountryFragment.class);
		Stub.waitFor(() -> nation.countryMediaFragment.dataList.size() == 2);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		Stub.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A keyword of spaces only counts as empty: it gets the toast, starts nothing and is not
		// stored in the history.
		Stub.type(search, R.id.keywordEdt, "   ");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(PreferenceHelper.getHistory(search).isEmpty());
	}

	private static void search(ActivityController<MainActivity> main, Intent open, int scope, String keyword) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		search.findViewById(scope).performClick();
		Stub.type(search, R.id.keywordEdt, keyword);
		search.findViewById(R.id.searchBtn).performClick();
		Intent back = Stub.next(search, MainActivity.class);
		// The flags must be exactly these two, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(search.isFinishing());
		// The search screen has finished, and its Intent is passed to MainActivity as a new
		// intent.
		main.newIntent(back);
	}

	/** How many rows there are, when every one has the keyword in its name (else -1). */
	private static int names(List<Customer> rows, String keyword) {
		// An empty list returns 0, so a wait for a positive count also waits for rows to arrive.
		for (Customer c : rows) {
			if (!c.getCompanyName().contains(keyword)) {
				return -1;
			}
		}
		return rows.size();
	}
}
