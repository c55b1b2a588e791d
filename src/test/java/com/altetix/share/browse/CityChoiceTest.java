/*
 * Opens MainActivity, goes from its current-city entry to CityActivity, picks the second listed
 * city and follows the restart Intent back to MainActivity. It checks that the chosen city's id
 * and name are stored and that the rebuilt city tab loads only that city's goods. Each screen is
 * built from the Intent the previous one started, as read by Stub.next.
 */
package com.altetix.share.browse;

import android.content.Intent;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CityActivity;
import com.altetix.share.activity.CityFragment;
import com.altetix.share.activity.CityMediaFragment;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.entity.GoodsInfo;
import com.altetix.share.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a city: CityActivity lists the server's cities, and picking one rebuilds the main screen for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityChoiceTest {

	@Test
	public void pickingShanghaiRebuildsTheMainScreenForShanghai() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final CityMediaFragment goods = Stub.fragment(main, CityFragment.class).cityMediaFragment;
		// The first city's ten goods are loaded first, so the later count of three shows a real
		// change of city.
		Stub.waitFor(() -> goods.dataList.size() == 10);

		main.findViewById(R.id.curCityLayout).performClick();
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, Stub.next(main, CityActivity.class)).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.listView);
		Stub.waitFor(() -> list.getAdapter().getCount() == 3);
		Stub.idle(1000);
		Stub.screenshot(cities, "browse-cities");
		assertTrue(Stub.text(cities, R.id.curCityTxt).startsWith("当前定位城市："));
		assertEquals("上海", list.getAdapter().getItem(1));
		// Row 1 is 上海; clicking it must finish CityActivity at once and store city id 321 with its
		// name.
		list.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		assertEquals(321, PreferenceHelper.getCityID(main));
		assertEquals("上海", PreferenceHelper.getCityName(main));

		Intent restart = Stub.next(cities, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP drops the screens above MainActivity instead of stacking a
		// second main screen.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		final MainActivity shanghai = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("上海", Stub.text(shanghai, R.id.curCityTxt));
		Stub.waitFor(() -> Stub.text(shanghai, R.id.tcTxt1).equals("外滩夜景房一晚"));
		Stub.screenshot(shanghai, "browse-city-chosen");
		shanghai.findViewById(R.id.city).performClick();
		final CityMediaFragment shanghaiGoods = Stub.fragment(shanghai, CityFragment.class).cityMediaFragment;
		Stub.waitFor(() -> shanghaiGoods.dataList.size() == 3);
		for (GoodsInfo g : shanghaiGoods.dataList) {
			// Every loaded row must belong to a merchant id of 16 or more, so no row from the
			// first city's list carries over.
			assertTrue(g.getCustomerId() >= 16);
		}
	}
}
