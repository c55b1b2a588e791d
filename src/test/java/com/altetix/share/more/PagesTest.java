/*
 * Tests that each web screen shows its title and loads its URL into the WebView. The URLs come
 * from an ad's adverUrl, from the agreement link on RegisterActivity, and from the Constants
 * addresses of four screens that open directly. Stub.html fetches the same URLs to prove the stub
 * server serves real HTML for them. Finally it checks the version text on AboutActivity.
 */
package com.altetix.share.more;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.AboutActivity;
import com.altetix.share.activity.AgreementActivity;
import com.altetix.share.activity.GongyiActivity;
import com.altetix.share.activity.HelpActivity;
import com.altetix.share.activity.MovieActivity;
import com.altetix.share.activity.RegisterActivity;
import com.altetix.share.activity.ShequMainActivity;
import com.altetix.share.activity.WebActivity;
import com.altetix.share.server.StubServer;
import com.altetix.share.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens load their pages, which the server serves as HTML; About shows the version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

	@Test
	public void webScreensLoadTheirPagesAndAboutShowsTheVersion() throws Exception {
		StubServer s = Stub.start();
		JSONArray ads = s.state.getJSONArray("ads");
		JSONObject ad = null;
		// The loop takes the first ad with a non-empty adverUrl; if none has one, getJSONObject
		// fails once the index runs past the end.
		for (int i = 0; ad == null; i++) {
			ad = ads.getJSONObject(i).getString("adverUrl").length() > 0 ? ads.getJSONObject(i) : null;
		}
		// The stored URL holds a "{server}" placeholder, so it is replaced with the stub server's
		// base URL to match what the screen will load.
		String adUrl = ad.getString("adverUrl").replace("{server}", s.url());
		Intent fromAd = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("customerNam", ad.getString("customerNam")).putExtra("adverUrl", adUrl);
		assertPage(Robolectric.buildActivity(WebActivity.class, fromAd).setup().get(), ad.getString("customerNam"), adUrl);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.agreementTxt).performClick();
		// The agreement screen is built from the intent that the register screen started, so the
		// link's target is part of what is tested.
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertPage(Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get(), "用户协议", Constants.ADDR_agreement);
		assertTrue(Stub.html(Constants.ADDR_agreement).contains("<h2>用户协议</h2>"));

		// These three arrays are read by the same index and must keep the same length and order.
		Class<?>[] screens = {HelpActivity.class, MovieActivity.class, GongyiActivity.class, ShequMainActivity.class};
		String[] titles = {"帮助", "电影票", "公益", "社区"};
		String[] urls = {Constants.ADDR_help, Constants.ADDR_movie, Constants.ADDR_gongyi, Constants.ADDR_shequ};
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			assertPage(page, titles[i], urls[i]);
			assertTrue(Stub.html(urls[i]).contains("测试服务器"));
		}

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本 1.0", Stub.text(about, R.id.versionTxt));
	}

	/**
	 * Only the title text and the last URL handed to the WebView's shadow are compared; no page is
	 * rendered.
	 */
	private static void assertPage(Activity page, String title, String url) {
		assertEquals(title, Stub.text(page, R.id.titleTxt));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
