/*
 * Tests of MainActivity's home tab against Stub's server. Each test builds the activity and polls
 * until the banner ViewPager, the qg slot texts and the tc goods texts are filled, then taps and
 * checks the Intent each tap starts. Records changed through Stub.server.byId show up only after a
 * pull-down refresh driven by Screens.pull. Banner timing is tested by moving the main Looper's
 * clock in five-second steps with fiveSeconds. Holding the Stub.server monitor delays replies, so
 * a refill can be made to arrive after the screen is destroyed.
 */
package com.altetix.share.browse;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.*;
import com.altetix.share.utils.PreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.altetix.share.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banner, qg slots and recommended goods from the server, their taps, the refresh and the tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	@Test
	public void homeFillsFromTheServerAndEachTapOpensItsScreen() throws Exception {
		Stub.start();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
		final TextView qg1 = (TextView) main.findViewById(R.id.qgTxt1);
		// All three sources must be in: banner pages, the first qg slot and the goods texts, which
		// come from separate replies.
		Stub.waitFor(() -> banner.getChildCount() > 0 && qg1.length() > 0 && text(main, R.id.tcTxt3).length() > 0);
		Stub.idle(1000);
		Stub.screenshot(main, "browse-home");
		assertEquals("观前街欢唱KTV", qg1.getText().toString());
		assertEquals("美甲节限时特惠", text(main, R.id.qgTxt6));
		assertEquals("豪华客房一晚", text(main, R.id.tcTxt1));
		assertEquals("5800积分", text(main, R.id.tcTxt11));

		for (int i = 0; i < banner.getChildCount(); i++) {
			// Banner pages are picked by their Integer tag, not by child index; here the page
			// tagged 1 opens merchant 1.
			if (Integer.valueOf(1).equals(banner.getChildAt(i).getTag())) {
				banner.getChildAt(i).performClick();
			}
		}
		assertEquals(1, Stub.next(main, CustomerDetailActivity.class).getIntExtra("id", 0));
		main.findViewById(R.id.qgLayout1).performClick();
		assertEquals(7, Stub.next(main, CustomerDetailActivity.class).getIntExtra("id", 0));
		main.findViewById(R.id.qgLayout6).performClick();
		// Slot 6 is of another kind: instead of a merchant it opens WebActivity with its title and
		// the server's ad page URL.
		Intent web = Stub.next(main, WebActivity.class);
		assertEquals("美甲节限时特惠", web.getStringExtra("customerNam"));
		assertEquals(Stub.server.url() + "ad/page?id=9", web.getStringExtra("adverUrl"));
		main.findViewById(R.id.tcLayout1).performClick();
		Intent goods = Stub.next(main, GoodsDetailActivity.class);
		assertEquals(2, goods.getIntExtra("goodsId", 0));
		// userMaxCount is passed on from the home row into the goods screen's Intent.
		assertEquals(1, goods.getIntExtra("userMaxCount", 0));

		Stub.server.byId("ads", 4).put("customerNam", "观前街欢唱KTV新店");
		// The goods record gets a JSON null exchangeWay, to test how the screen passes on a
		// missing value.
		Stub.server.byId("goods", 2).put("goodsTitle", "豪华客房一晚特惠").put("exchangeWay", JSONObject.NULL);
		Screens.pull((PullToRefreshBase) main.findViewById(R.id.scrollView), false);
		Stub.waitFor(() -> qg1.getText().toString().equals("观前街欢唱KTV新店") && text(main, R.id.tcTxt1).equals("豪华客房一晚特惠"));
		main.findViewById(R.id.tcLayout1).performClick();
		// The null exchangeWay reaches the goods screen as extra 0, not the -1 default, so the
		// extra is always put.
		assertEquals(0, Stub.next(main, GoodsDetailActivity.class).getIntExtra("exchangeWay", -1));

		int[] tiles = {R.id.searchEdt, R.id.curCityLayout, R.id.msgLayout, R.id.yingxiaoLayout, R.id.fensiLayout,
				R.id.dianyingLayout, R.id.shequLayout, R.id.qiandaoLayout, R.id.shoujiLayout, R.id.youxiLayout, R.id.gongyiLayout};
		Class<?>[] screens = {SearchActivity.class, CityActivity.class, MessageActivity.class, FavoritesActivity.class,
				InviteActivity.class, MovieActivity.class, ShequMainActivity.class, SignActivity.class,
				ExchangeMobileActivity.class, ExchangeGameActivity.class, GongyiActivity.class};
		// tiles and screens are parallel arrays; the tap at index i must start exactly screens[i],
		// which Stub.next checks.
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Stub.next(main, screens[i]);
		}
	}

	@Test
	public void theBannerMovesOnePageEachFiveSecondsAfterRefillsAndStopsWithTheScreen() throws Exception {
		Stub.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.pointLayout);
		// Three dots mean three banner pages; the first page shown is item 0.
		Stub.waitFor(() -> dots.getChildCount() == 3);
		fiveSeconds();
		// Two ticks move the pager from item 0 to item 2.
		fiveSeconds();
		assertEquals(2, banner.getCurrentItem());
		PullToRefreshBase scroll = (PullToRefreshBase) main.findViewById(R.id.scrollView);
		for (int i = 0; i < 2; i++) {
			final View dot = dots.getChildAt(0);
			Screens.pull(scroll, false);
			// Each refill rebuilds the dots, so a new view at index 0 shows that the refill has
			// been handled.
			Stub.waitFor(() -> dots.getChildAt(0) != dot);
		}
		fiveSeconds();
		// After two refills a single tick moves just one page, from 0 to 1. If each refill added
		// another timer, five seconds would move the pager further.
		assertEquals(1, banner.getCurrentItem());
		// Only the dot of the current page is enabled.
		assertEquals("[false, true, false]", "[" + dots.getChildAt(0).isEnabled() + ", " + dots.getChildAt(1).isEnabled()
				+ ", " + dots.getChildAt(2).isEnabled() + "]");
		synchronized (Stub.server) { // the server answers this refill only once the screen is gone
			Screens.pull(scroll, false);
			controller.pause().stop().destroy();
		}
		Stub.idle(500);
		// The late reply and the extra tick leave the pager at 1, so the timer stops with the
		// screen and is not restarted by the reply.
		fiveSeconds();
		assertEquals(1, banner.getCurrentItem());
	}

	private static void fiveSeconds() {
		// idleFor moves Robolectric's main Looper clock forward and runs every task that falls
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void anUpdateWithNoFileDownloadsNothing() throws Exception {
		Stub.start();
		// Without installFileUrl the update dialog still appears, but accepting it must queue no
		// download.
		Stub.server.state.getJSONObject("version").remove("installFileUrl");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.idle(100);
		assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void anotherCityHasItsOwnHomeAds() throws Exception {
		Stub.start();
		// The city is stored before the activity is built, so the first load already uses city
		// 321.
		PreferenceHelper.setCityId(RuntimeEnvironment.getApplication(), 321);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View qg4 = main.findViewById(R.id.qgLayout4);
		Stub.waitFor(() -> text(main, R.id.qgTxt3).length() > 0 && text(main, R.id.tcTxt1).length() > 0
				&& qg4.getVisibility() == View.INVISIBLE);
		assertEquals("徐汇桌游馆", text(main, R.id.qgTxt3));
		assertEquals("外滩夜景房一晚", text(main, R.id.tcTxt1));
	}
}
