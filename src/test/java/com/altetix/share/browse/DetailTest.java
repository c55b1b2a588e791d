/*
 * Robolectric tests that drive MediaDetailActivity and GoodsDetailActivity against Stub's local
 * server. Each test calls Stub.start, builds a screen from an Intent carrying the extras a list
 * row would pass, and polls with Stub.waitFor for the asynchronous replies. It then checks the
 * WebView's loaded URL, which buttons are visible, the counters stored on Stub.server and the next
 * activity started. Server state lasts for the whole test, so a like stored by one screen is seen
 * by the next screen opened on the same ad.
 */
package com.altetix.share.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.GoodsDetailActivity;
import com.altetix.share.activity.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad and goods detail screens: their pages, the buttons an ad turns off, a like that counts once, the shop button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

	@Test
	public void adDetailLoadsItsPageHidesOffButtonsLikesOnceAndOpensTheShop() throws Exception {
		// Stub.start comes before any screen is built, since every URL and count checked below
		// comes from Stub.server.
		Stub.start();
		final MediaDetailActivity ad = openAd();
		final WebView web = (WebView) ad.findViewById(R.id.webView);
		// For an ad the page URL is not yet set when setup returns, unlike the goods page below,
		// so the test polls for it.
		Stub.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The intent's salesType 6 and salesId 2 come first, then the city and device. The
		// deviceId value is not fixed, so only the prefix and the userId=0 suffix are checked; no
		// Stub.login has run yet.
		assertTrue(url, url.startsWith(Stub.server.url() + "media/page?salesType=6&salesId=2&cityId=221&device=android&deviceId="));
		assertTrue(url.endsWith("&userId=0"));
		// The page text is read through Stub.html for the same URL, not from the WebView.
		assertTrue(Stub.html(url).contains("<title>姑苏雅苑酒店·新店开业</title>"));
		Stub.idle(1000);
		Stub.screenshot(ad, "browse-ad");
		// For this ad the booking and memory buttons are gone, while call, answer and share stay
		// visible.
		assertEquals(View.GONE, ad.findViewById(R.id.orderBtn).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.memoryBtn).getVisibility());
		for (int shown : new int[] {R.id.telBtn, R.id.answerBtn, R.id.shareBtn}) {
			assertEquals(View.VISIBLE, ad.findViewById(shown).getVisibility());
		}
		assertEquals(113, Stub.server.byId("media", 2).getInt("visitCount"));
		// The dialer check runs here, while url is still the page the WebView last loaded.
		callOpensTheDialerOnly(ad, web, url);

		ad.findViewById(R.id.likeImg).performClick();
		// A tap disables likeImg once the reply is handled, so waiting on isEnabled means the like
		// has been stored.
		Stub.waitFor(() -> !ad.findViewById(R.id.likeImg).isEnabled());
		assertEquals(13, Stub.server.byId("media", 2).getInt("likeCount"));
		// A second screen on the same ad, still as a guest, is refused with a toast and leaves
		// likeCount at 13. The like is counted once across screens, not only by the disabled
		// button.
		final MediaDetailActivity again = openAd();
		Stub.idle(300);
		again.findViewById(R.id.likeImg).performClick();
		Stub.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, Stub.server.byId("media", 2).getInt("likeCount"));

		Stub.login(1);
		final MediaDetailActivity user = openAd();
		// After Stub.login(1), a freshly opened screen comes up with likeImg disabled without any
		// tap.
		Stub.waitFor(() -> !user.findViewById(R.id.likeImg).isEnabled());

		ad.findViewById(R.id.homeImg).performClick();
		// Stub.next checks that the started activity is CustomerDetailActivity and returns its
		// Intent.
		assertEquals(1, Stub.next(ad, CustomerDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void goodsDetailLoadsItsPageLikesAndOpensItsShop() throws Exception {
		// Goods id 99 has no record: the screen shows the not-found toast, and homeImg then starts
		// nothing.
		Stub.start();
		GoodsDetailActivity gone = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 99)).setup().get();
		Stub.waitToast("商品不存在");
		gone.findViewById(R.id.homeImg).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());

		// Here salesType is a String extra, and the URL ends with it exactly as given.
		Intent intent = new Intent().putExtra("goodsId", 5).putExtra("salesType", "1").putExtra("goodsTitle", "松鼠桂鱼一份");
		final GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		WebView web = (WebView) goods.findViewById(R.id.webView);
		// The goods page URL is already set when setup returns, so no wait is needed here.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Stub.server.url() + "goods/view?cityId=221&device=android&deviceId="));
		assertTrue(url.endsWith("&id=5&salesType=1"));
		String page = Stub.html(url);
		assertTrue(page.contains("松鼠桂鱼一份") && page.contains("1200积分") && page.contains("得月楼菜馆"));
		Stub.idle(1000);
		Stub.screenshot(goods, "browse-goods");
		callOpensTheDialerOnly(goods, web, url);

		goods.findViewById(R.id.likeImg).performClick();
		Stub.waitFor(() -> !goods.findViewById(R.id.likeImg).isEnabled());
		assertEquals(4, Stub.server.byId("goods", 5).getInt("likeCount"));

		// homeImg reads the private field model, so the test waits for it by reflection. Without
		// that wait the tap could do nothing, as it did for goods 99.
		Stub.waitFor(() -> ReflectionHelpers.getField(goods, "model") != null);
		goods.findViewById(R.id.homeImg).performClick();
		assertEquals(4, Stub.next(goods, CustomerDetailActivity.class).getIntExtra("id", 0));
		// Opening the merchant leaves the goods screen running.
		assertFalse(goods.isFinishing());
	}

	@Test
	public void adTappedOrLeftBeforeItsDetailArrivesDoesNothing() throws Exception {
		Stub.start();
		Stub.login(2);
		// The controller is only created here, so that start and resume run inside the lock below.
		ActivityController<MediaDetailActivity> c = Robolectric.buildActivity(MediaDetailActivity.class, adIntent()).create();
		// The server answers nothing until the block ends: the taps come before the replies, and so does leaving.
		synchronized (Stub.server) {
			c.start().resume();
			// Each of these buttons is tapped while no detail has arrived. None of them may start
			// a screen or store a favourite.
			for (int button : new int[] {R.id.homeImg, R.id.telBtn, R.id.answerBtn, R.id.memoryBtn, R.id.favorImg}) {
				c.get().findViewById(button).performClick();
			}
			c.pause().stop().destroy();
		}
		// When the lock is released, the held replies reach a destroyed screen; the idle lets them
		// be handled before the checks.
		Stub.idle(500);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals(0, Stub.server.list("favorites").length());
	}

	/** A tel: link in the page starts the dialer and leaves the page where it was. */
	private static void callOpensTheDialerOnly(Activity screen, WebView web, String page) {
		// A true return means the WebView itself does not navigate. The tel: URI goes unchanged
		// into the started Intent, and the last loaded URL stays the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0512-60001111"));
		assertEquals("tel:0512-60001111", shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	private static Intent adIntent() {
		// The extras are ints here, while the goods test passes salesType as a String.
		return new Intent().putExtra("salesType", 6).putExtra("salesId", 2);
	}

	private static MediaDetailActivity openAd() {
		return Robolectric.buildActivity(MediaDetailActivity.class, adIntent()).setup().get();
	}
}
