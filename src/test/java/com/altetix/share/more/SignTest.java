/*
 * Tests the daily sign-in screen through its count text and the date and count kept by
 * PreferenceHelper. The test moves the stored last-sign date back one day and then two days, so
 * the next sign continues the streak in the first case and restarts it in the second.
 */
package com.altetix.share.more;

import android.content.Context;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.SignActivity;
import com.altetix.share.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** Daily sign-in: a first sign counts 1, the next day 2, the same day is refused, a missed day restarts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {

	@Test
	public void signCountsDaysInARow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SignActivity first = sign("已连续签到 1 天");
		first.findViewById(R.id.signBtn).performClick();
		// A second sign on the same screen and the same day is refused, and the stored count stays
		// at 1.
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PreferenceHelper.getLastSignNum(app));
		Stub.screenshot(first, "sign");

		// With yesterday as the last sign date, the next sign continues the streak at 2.
		PreferenceHelper.setLastSignDate(app, LocalDate.now().minusDays(1).toString());
		sign("已连续签到 2 天");

		// A two-day gap breaks the streak, so the count starts again at 1.
		PreferenceHelper.setLastSignDate(app, LocalDate.now().minusDays(2).toString());
		sign("已连续签到 1 天");
	}

	/** Opens the screen, signs, and checks the count it then shows. */
	private static SignActivity sign(String shown) {
		// Each call builds a new screen, so the shown count comes from the stored data and not
		// from the previous screen.
		SignActivity screen = Robolectric.buildActivity(SignActivity.class).setup().get();
		screen.findViewById(R.id.signBtn).performClick();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, Stub.text(screen, R.id.signNumTxt));
		return screen;
	}
}
