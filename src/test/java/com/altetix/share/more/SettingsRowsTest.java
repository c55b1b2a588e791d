/*
 * Walks MainActivity's settings page, the SettingFragment shown after the setting tab is clicked.
 * Logged out, its login button must start LoginActivity. Logged in as user 1, each listed row must
 * start its own screen, and that screen, built from the started intent, must not finish during
 * setup. A screen that sends a guest away, as InviteActivity does, would finish there.
 */
package com.altetix.share.more;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.AboutActivity;
import com.altetix.share.activity.ConsumeOrderActivity;
import com.altetix.share.activity.EncashActivity;
import com.altetix.share.activity.ExchangeGameActivity;
import com.altetix.share.activity.ExchangeMobileActivity;
import com.altetix.share.activity.ExchangeOrderActivity;
import com.altetix.share.activity.FavoritesActivity;
import com.altetix.share.activity.FeedbackActivity;
import com.altetix.share.activity.HelpActivity;
import com.altetix.share.activity.InviteActivity;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.MovieActivity;
import com.altetix.share.activity.MyClientActivity;
import com.altetix.share.activity.SettingFragment;
import com.altetix.share.activity.SupplementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;

/** Every row of the settings tab (MainActivity page 3) opens its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsTest {

	@Test
	public void everySettingsRowOpensItsScreen() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting).performClick();
		// Idling lets the settings fragment attach and build its view before it is looked up.
		Stub.idle(500);
		View page = Stub.fragment(main, SettingFragment.class).getView();
		page.findViewById(R.id.loginBtn).performClick();
		Stub.next(main, LoginActivity.class);

		// The login happens after the page view exists, and the same view serves every row click
		// below.
		Stub.login(1);
		// Rows and screens are paired by index, so adding a row means adding its screen at the
		// same position.
		int[] rows = {R.id.toUserInfoLayout, R.id.phoneLayout, R.id.gameLayout, R.id.movieLayout, R.id.collectLayout,
				R.id.fansLayout, R.id.cashLayout, R.id.consumeOrderLayout, R.id.exchangeOrderLayout, R.id.myClientLayout,
				R.id.helpLayout, R.id.feedbackLayout, R.id.aboutLayout};
		Class<?>[] screens = {SupplementActivity.class, ExchangeMobileActivity.class, ExchangeGameActivity.class,
				MovieActivity.class, FavoritesActivity.class, InviteActivity.class, EncashActivity.class,
				ConsumeOrderActivity.class, ExchangeOrderActivity.class, MyClientActivity.class, HelpActivity.class,
				FeedbackActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			Intent next = Stub.next(main, screens[i]);
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
			// A screen that finishes during setup sends the user back to login, so staying open
			// shows that the login above took effect.
			assertFalse(screen.isFinishing());
		}
	}
}
