/*
 * Drives the start, sign-in, registration and password-reset screens under Robolectric against the
 * Stub server, checking toasts, stored preferences and the Intent each screen starts next. Each
 * test calls Stub.start first. It then builds activities with Robolectric.buildActivity and hands
 * the Intent returned by Stub.next to the following activity, so each chain follows the app's own
 * navigation. Server-side facts such as SMS codes and user records are read straight from
 * Stub.server. updateDialogs is also used by SettingTest to count update dialogs.
 */
package com.altetix.share.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.LoginActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.RegisterActivity;
import com.altetix.share.activity.ResetPwdActivity;
import com.altetix.share.activity.SplashScreenActivity;
import com.altetix.share.activity.SupplementActivity;
import com.altetix.share.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in, registration and password reset, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** How many update dialogs ("发现新版本") have been shown. */
	static long updateDialogs() {
		// Counts over every dialog ShadowDialog has recorded as shown, not only the latest, so a
		// second update dialog would raise the count to 2. Dialogs that are not AlertDialogs are
		// filtered out before the cast, and String.valueOf turns a null title into "null" instead
		// of failing the comparison.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	static String smsCode(String mobile) throws Exception {
		// Reads the code the stub server stored under state.sms[mobile].code, so the test can type
		// the real code without parsing the toast; getJSONObject throws JSONException if no code
		// was sent to that number.
		return Stub.server.state.getJSONObject("sms").getJSONObject(mobile).getString("code");
	}

	@Test
	public void startShowsTheUpdateDialogOnceADay() throws Exception {
		Stub.start();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advances the main looper's clock by two seconds so that delayed work posted by the
		// splash screen runs before Stub.next looks for the started MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = Stub.next(splash, MainActivity.class);

		Robolectric.buildActivity(MainActivity.class, next).setup();
		// The first MainActivity must raise exactly one update dialog, with the server's message
		// and a negative button for dismissing it.
		Stub.waitFor(() -> updateDialogs() == 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新版本修复了若干问题。", shadowOf(dialog).getMessage().toString());
		assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

		// Resetting the stored version code to 0 forces a second check. The new MainActivity must
		// write back 2, yet the dialog count must stay at 1, which is the once-a-day rule in the
		// test name.
		PreferenceHelper.setLastVersionCode(splash, 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		Stub.waitFor(() -> PreferenceHelper.getLastVersionCode(splash) == 2);
		assertEquals(1, updateDialogs());
	}

	@Test
	public void autoLoginSendsTheStoredPasswordAndRefreshesTheFigures() throws Exception {
		Stub.start();
		android.content.Context c = RuntimeEnvironment.getApplication();
		// A stored login flag, mobile and password are all the splash screen gets; no field is
		// typed, so any sign-in must come from these preferences.
		PreferenceHelper.setLogin(c, true);
		PreferenceHelper.setMobile(c, "13800000001");
		PreferenceHelper.setPassword(c, "123456");
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		JSONObject user = Stub.user(1);
		// The server value is cast to float before comparing because the stored balance is a
		// float; comparing the raw double would fail for amounts such as 0.1 that float cannot
		// hold exactly.
		Stub.waitFor(() -> PreferenceHelper.getBalance(c) == (float) user.getDouble("balance"));
		assertEquals(1, PreferenceHelper.getUserId(c));
		// getCreditsTotle is expected to hold the server's creditsRemain field.
		assertEquals(user.getInt("creditsRemain"), PreferenceHelper.getCreditsTotle(c));
	}

	@Test
	public void loginChecksItsFieldsShowsTheServerMessageAndOpensTheNamedScreen() throws Exception {
		Stub.start();
		// The "class" extra names the screen LoginActivity opens on success; the final Stub.next
		// checks that it is SupplementActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("class", SupplementActivity.class.getName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.loginBtn).performClick();
		// With no mobile typed, the check fails before any request is sent, so the toast is read
		// at once without waiting.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userEdt, "13800000001");
		// Five characters is one below the 6-12 range, so the length check fails locally.
		type(login, R.id.pwdEdt, "12345");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入6-12位密码", ShadowToast.getTextOfLatestToast());

		// Seven characters passes the length check but is the wrong password. The rejection comes
		// from the server asynchronously, hence waitToast, and the login flag must stay false.
		type(login, R.id.pwdEdt, "1234567");
		login.findViewById(R.id.loginBtn).performClick();
		waitToast("手机号或密码错误");
		assertFalse(PreferenceHelper.getLogin(login));
		Stub.screenshot(login, "account-login");

		type(login, R.id.pwdEdt, "123456");
		login.findViewById(R.id.loginBtn).performClick();
		Stub.waitFor(login::isFinishing);
		assertTrue(PreferenceHelper.getLogin(login));
		assertEquals("123456", PreferenceHelper.getPassword(login));
		Stub.next(login, SupplementActivity.class);
	}

	@Test
	public void registerWithCodeAndInviterThenCompletesTheProfile() throws Exception {
		Stub.start();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.mobileEdt, "13900000003");
		reg.findViewById(R.id.identifyBtn).performClick();
		waitToast("验证码已发送到13900000003");
		String code = smsCode("13900000003");
		type(reg, R.id.inviterMobileEdt, "13800000002");
		type(reg, R.id.usernameEdt, "张三");
		type(reg, R.id.pwdEdt, "abcdef");
		type(reg, R.id.repwdEdt, "abcdef");
		// Chooses a code that surely differs from the one sent: 000000, unless that was the real
		// code, in which case 111111.
		type(reg, R.id.identifyEdt, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.regBtn).performClick();
		waitToast("验证码错误或已过期");
		Stub.screenshot(reg, "account-register");

		type(reg, R.id.identifyEdt, code);
		reg.findViewById(R.id.regBtn).performClick();
		Stub.waitFor(reg::isFinishing);
		JSONArray users = Stub.server.list("users");
		// The new account is expected to be the last entry of the server's users list.
		JSONObject user = users.getJSONObject(users.length() - 1);
		assertEquals("13900000003", user.getString("phone"));
		assertEquals(user.getInt("id"), PreferenceHelper.getUserId(reg));
		Intent next = Stub.next(reg, SupplementActivity.class);
		// register=1 tells the profile screen it follows a fresh sign-up; it must then stay open
		// with btn1 visible.
		assertEquals(1, next.getIntExtra("register", 0));

		SupplementActivity supp = Robolectric.buildActivity(SupplementActivity.class, next).setup().get();
		assertTrue(supp.findViewById(R.id.btn1).isShown());
		assertFalse(supp.isFinishing());
	}

	@Test
	public void resetPasswordWithCodeThenTheNewPasswordLogsIn() throws Exception {
		Stub.start();
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(reset, R.id.mobileEdt, "13800000002");
		reset.findViewById(R.id.identifyBtn).performClick();
		waitToast("验证码已发送到13800000002");
		type(reset, R.id.pwdEdt, "654321");
		type(reset, R.id.repwdEdt, "654321");
		// Uses the code the server recorded for this number after the send button was tapped.
		type(reset, R.id.identifyEdt, smsCode("13800000002"));
		reset.findViewById(R.id.commitBtn).performClick();
		waitToast("修改成功");
		Intent next = Stub.next(reset, LoginActivity.class);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(login, R.id.userEdt, "13800000002");
		// After a reset, the login screen arrives with the new password already filled in, so only
		// the mobile is typed.
		assertEquals("654321", ((EditText) login.findViewById(R.id.pwdEdt)).getText().toString());
		login.findViewById(R.id.loginBtn).performClick();
		Stub.waitFor(() -> PreferenceHelper.getLogin(login));
		// Mobile 13800000002 belongs to user 2, so signing in with the new password must store
		// that id.
		assertEquals(2, PreferenceHelper.getUserId(login));
	}
}
