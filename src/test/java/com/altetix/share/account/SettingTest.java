/*
 * Covers the profile screen, the settings tab of MainActivity and the rule that a login elsewhere
 * ends this session, all under Robolectric against the Stub server. loggedIn signs in user 1 and
 * stores today's date as the last update check. click wraps a tap that must raise a new
 * AlertDialog. settingsTab opens MainActivity on page 3 and returns only once the balance shown
 * matches the server's. Tests change server records through Stub.server or Accounts, then wait for
 * the screens to catch up.
 */
package com.altetix.share.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.DatePicker;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.SupplementActivity;
import com.altetix.share.server.Accounts;
import com.altetix.share.utils.PreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, the settings tab and the other-device rule, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private void loggedIn() throws Exception {
		Stub.start();
		Stub.login(1);
		// Marks today's update check as done, matching the once-a-day rule that AccountTest
		// checks, so only dialogs a test opens itself are counted.
		PreferenceHelper.setLastUpdateDate(app, LocalDate.now().toString());
	}

	private static AlertDialog click(android.app.Activity a, int id) {
		// The latest dialog is compared before and after the tap, which proves the tap opened a
		// fresh dialog rather than returning one left from an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, dialog);
		return dialog;
	}

	private ActivityController<MainActivity> settingsTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("page", 3)).setup();
		// Formatted as a float's string, as the screen shows it: a balance of 100 gives "100.0".
		String balance = String.valueOf((float) Stub.user(1).getDouble("balance"));
		Stub.waitFor(() -> balance.equals(text(main.get(), R.id.balanceTxt)));
		return main;
	}

	@Test
	public void profileLoadsPicksCommitsAndComesBackWithTheRightMonth() throws Exception {
		loggedIn();
		SupplementActivity supp = Robolectric.buildActivity(SupplementActivity.class).setup().get();
		JSONObject user = Stub.user(1);
		Stub.waitFor(() -> user.getString("name").equals(text(supp, R.id.nameEdt)));
		assertEquals(user.getString("qq"), text(supp, R.id.qqEdt));
		// A single space counts as no name, so the name check is the first to fail.
		Stub.type(supp, R.id.nameEdt, " ");
		supp.findViewById(R.id.commitBtn2).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		Stub.type(supp, R.id.nameEdt, user.getString("name"));
		Stub.type(supp, R.id.qqEdt, "");
		supp.findViewById(R.id.commitBtn2).performClick();
		assertEquals("请输入您的QQ号码", ShadowToast.getTextOfLatestToast());
		Stub.type(supp, R.id.qqEdt, user.getString("qq"));
		supp.findViewById(R.id.commitBtn2).performClick();
		// With name and QQ filled in, the birth date is the next required field.
		assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());

		AlertDialog date = click(supp, R.id.ageEdt);
		((DatePicker) date.findViewById(R.id.dp1)).updateDate(1990, 4, 20);
		// DatePicker months are zero-based, so updateDate(1990, 4, 20) means 20 May 1990, which
		// the field shows as 1990年5月20日 once the looper has run the callback.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1990年5月20日", text(supp, R.id.ageEdt));
		int[] fields = {R.id.weightEdt, R.id.statureEdt, R.id.diplomaEdt, R.id.professiEdt, R.id.revenueEdt,
				R.id.lodgingEdt, R.id.trafficEdt};
		// Picks position 1 in each of seven lists and leaves marriage empty, so the next commit
		// still fails, this time on marriage; for weight, position 1 reads 46-55kg.
		for (int field : fields) {
			shadowOf(click(supp, field)).clickOnItem(1);
		}
		assertEquals("46-55kg", text(supp, R.id.weightEdt));
		supp.findViewById(R.id.commitBtn2).performClick();
		assertEquals("请选择婚姻状况", ShadowToast.getTextOfLatestToast());
		shadowOf(click(supp, R.id.marriageEdt)).clickOnItem(2);
		supp.findViewById(R.id.commitBtn2).performClick();
		Stub.waitFor(supp::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The stored birth value is the epoch milliseconds of local midnight on the chosen day, in
		// the device's default zone.
		assertEquals(LocalDate.of(1990, 5, 20).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				user.getLong("birth"));
		// Position 1 in the profession list is stored on the server as "2", and job is left null.
		assertEquals("2", user.getString("profession"));
		assertTrue(user.isNull("job"));

		// A fresh screen loads from the server again, so these checks prove that the date and the
		// picked labels round-trip.
		SupplementActivity again = Robolectric.buildActivity(SupplementActivity.class).setup().get();
		Stub.waitFor(() -> "1990年5月20日".equals(text(again, R.id.ageEdt)));
		assertEquals("已婚", text(again, R.id.marriageEdt));
		assertEquals("娱乐/艺术/表演", text(again, R.id.professiEdt));
	}

	@Test
	public void settingsShowAndRefreshTheFiguresCheckUpdateClearCacheAndLogOut() throws Exception {
		loggedIn();
		MainActivity main = settingsTab().get();
		JSONObject user = Stub.user(1);
		assertEquals(user.getString("name"), text(main, R.id.nameTxt));
		assertEquals(user.getString("level"), text(main, R.id.levelTxt));
		assertEquals(user.getString("creditsRemain"), text(main, R.id.balanceCreditsTxt));
		Stub.screenshot(main, "account-settings");

		// Income is read before the payment so that the increase can be checked exactly.
		int income = Integer.parseInt(text(main, R.id.allIncomeTxt));
		String balance = String.valueOf((float) (user.getDouble("balance") + 500));
		// Accounts.pay changes only the server record; the screen can learn of the extra 500 only
		// through the pull-to-refresh drag below.
		Accounts.pay(Stub.server, user, 500, false, "分享");
		Stub.drag(main.findViewById(R.id.scrollView), 100, 10, 600);
		Stub.waitFor(() -> {
			// Each poll advances the main looper by 50 ms so the refresh and its reply handling
			// can run between checks.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return balance.equals(text(main, R.id.balanceTxt));
		});
		assertEquals(String.valueOf(income + 500), text(main, R.id.allIncomeTxt));

		main.findViewById(R.id.updateLayout).performClick();
		// The server's version is newer here, so tapping the update entry raises the update
		// dialog. After versionCode is set to 1, the same tap reports that no update is needed and
		// hides the updateImg badge.
		Stub.waitFor(() -> AccountTest.updateDialogs() == 1);
		Stub.server.state.getJSONObject("version").put("versionCode", 1);
		main.findViewById(R.id.updateLayout).performClick();
		waitToast("当前版本是最新版本，无需更新!");
		assertEquals(View.GONE, main.findViewById(R.id.updateImg).getVisibility());

		// A file placed in the cache directory must be gone after the clear action reports
		// success.
		File cached = new File(main.getCacheDir(), "x.tmp");
		assertTrue(cached.createNewFile());
		main.findViewById(R.id.clearLayout).performClick();
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		// Confirms the exit dialog; the looper is then run so the logout takes effect before the
		// login flag is read.
		click(main, R.id.exitBtn).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceHelper.getLogin(main));
		Intent next = shadowOf(main).getNextStartedActivity();
		// Logging out starts a new MainActivity, and on its settings tab the login button must
		// show in place of the user block.
		MainActivity after = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		after.findViewById(R.id.setting).performClick();
		assertTrue(after.findViewById(R.id.loginBtn).isShown());
		assertFalse(after.findViewById(R.id.userLayout).isShown());
	}

	@Test
	public void refreshEndsWithoutNetworkAndAReplyAfterLeavingIsDropped() throws Exception {
		loggedIn();
		ActivityController<MainActivity> main = settingsTab();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.get().findViewById(R.id.scrollView);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current network is kept so it can be restored after the offline step.
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, the refresh must end with the offline toast and without a
		// request being answered.
		net.setActiveNetworkInfo(null);
		Stub.drag(scroll, 100, 10, 600);
		Stub.waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return ShadowToast.showedToast("网络不可用，请检查网络连接！！~");
		});
		assertFalse(scroll.isRefreshing());

		net.setActiveNetworkInfo(online);
		synchronized (Stub.server) { // the server answers only once the tab is gone
			Stub.drag(scroll, 100, 10, 600);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// Still refreshing after a second of looper time shows that the reply has not yet
			// arrived.
			assertTrue(scroll.isRefreshing());
			// The tab is destroyed while the request is in flight, before the synchronized block
			// releases the server.
			main.pause().stop().destroy();
		}
		// The late reply must still end the refresh state without being applied to the destroyed
		// screen.
		Stub.waitFor(() -> !scroll.isRefreshing());
	}

	@Test
	public void loginOnAnotherDeviceClearsTheLoginState() throws Exception {
		Stub.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Signs in through the login screen, so this device's session is the one that should be
		// displaced.
		Stub.signIn(login, "13800000001", "123456");
		PreferenceHelper.setLastUpdateDate(app, LocalDate.now().toString());
		settingsTab();

		// A second login for the same account is sent straight to the server with deviceId
		// "other"; reading the response waits until the server has handled it.
		HttpURLConnection other = (HttpURLConnection) new URL(Stub.server.url() + "user/login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(new JSONObject().put("mobile", "13800000001").put("password", "123456")
				.put("device", "android").put("deviceId", "other").toString().getBytes("UTF-8"));
		other.getInputStream().close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("page", 3)).setup().get();
		// The next MainActivity's request finds the session replaced, which clears the login flag
		// and sets loginOff.
		waitToast("您的账号已在其他设备登录");
		assertFalse(PreferenceHelper.getLogin(main));
		assertTrue(PreferenceHelper.getLoginOff(main));
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The loginOff flag makes the next login screen show the other-device warning.
		assertTrue(ShadowToast.showedToast("您的账号已在其他设备登陆，如果不是本人操作，请修改密码"));
	}
}
