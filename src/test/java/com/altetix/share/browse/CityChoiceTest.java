package com.altetix.share.browse;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a city: CityActivity lists the server's cities, and the picked one is what the city tab lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityChoiceTest {

	@Test
	public void pickingShanghaiMakesTheCityTabListShanghai() throws Exception {
		Stub.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final CityMediaFragment goods = Stub.fragment(main, CityFragment.class).cityMediaFragment;
		Stub.waitFor(() -> goods.dataList.size() == 10);

		main.findViewById(R.id.curCityLayout).performClick();
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, Stub.next(main, CityActivity.class)).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.listView);
		Stub.waitFor(() -> list.getAdapter().getCount() == 3);
		Stub.idle(1000);
		Stub.screenshot(cities, "browse-cities");
		assertTrue(Stub.text(cities, R.id.curCityTxt).startsWith("当前定位城市："));
		assertEquals("上海", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		assertEquals(321, PreferenceHelper.getCityID(main));
		assertEquals("上海", PreferenceHelper.getCityName(main));

		controller.pause().resume();
		main.findViewById(R.id.city).performClick();
		Stub.waitFor(() -> goods.dataList.size() == 3);
		for (GoodsInfo g : goods.dataList) {
			assertTrue(g.getCustomerId() >= 16);
		}
		Screens.choose(goods, R.id.option3Txt, "浦东新区");
		Stub.waitFor(() -> goods.dataList.isEmpty());
		Screens.choose(goods, R.id.option3Txt, "黄浦区");
		Stub.waitFor(() -> goods.dataList.size() == 3);
	}
}
