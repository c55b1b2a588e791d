/*
 * Runs the launcher under Robolectric against the stub server and follows it into MainActivity. It
 * clicks each of the four tab buttons in turn, checks that the pager lands on the matching page,
 * and saves a screenshot of each state.
 */
package com.altetix.share;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher under Robolectric against the stub server, moves on to MainActivity
 * after the splash, opens each of its four tabs and saves a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherLeadsToMainActivityAndEachTabOpens() throws Exception {
		// Runs before any activity, so share.server is set before Constants is first loaded.
		Stub.start();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Stub.screenshot(splash, "0-splash");
		// Advances the main looper's clock two seconds, which runs delayed tasks posted by the
		// splash so it has started its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Reads the intent the splash started, checks its target class, and reuses it to launch
		// MainActivity.
		Intent next = Stub.next(splash, MainActivity.class);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The index of each button id is the pager page it should select, which the assertion
		// below checks.
		int[] tabs = {R.id.home, R.id.city, R.id.nation, R.id.setting};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idles in real time so Volley's replies from its own threads arrive before the check
			// and screenshot.
			Stub.idle(1500);
			assertEquals(i, pager.getCurrentItem());
			Stub.screenshot(main, (i + 1) + "-tab");
		}
	}
}
