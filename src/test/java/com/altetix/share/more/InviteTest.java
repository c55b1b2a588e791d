/*
 * Tests the invite screen from a guest's first visit. A guest is sent to LoginActivity. Signing in
 * must start InviteActivity again. The rebuilt screen then loads the invite text, shares it
 * through a PopupWindow board, and puts it into an SMS intent whose link the stub server serves as
 * HTML.
 */
package com.altetix.share.more;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.InviteActivity;
import com.altetix.share.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guest logs in first; then the invite text loads, is shared through the share board and texted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {

	@Test
	public void guestLogsInAndComesBackThenSharesAndTextsTheInvite() throws Exception {
		Stub.start();
		InviteActivity guest = Robolectric.buildActivity(InviteActivity.class).setup().get();
		// Without a login the screen finishes during setup, and its next started intent leads to
		// login.
		assertTrue(guest.isFinishing());
		Intent toLogin = shadowOf(guest).getNextStartedActivity();
		// Login is built from that very intent, which is what lets it start InviteActivity again
		// after signing in.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		Stub.signIn(login, "13800000001", "123456");
		Intent back = Stub.next(login, InviteActivity.class);

		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, back).setup().get();
		final EditText content = (EditText) invite.findViewById(R.id.contentEdt);
		Stub.waitFor(() -> content.length() > 0);
		// The loaded text names the inviter and carries the number used to sign in.
		assertTrue(content.getText().toString().contains("王小明邀请你") && content.getText().toString().contains("13800000001"));
		Stub.screenshot(invite, "invite");

		invite.findViewById(R.id.shareBtn).performClick();
		// The share board is a PopupWindow, so it is found through the application's shadow and
		// not through the screen's views.
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.wechatLayout).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Choosing a channel reports success and closes the board.
		assertFalse(board.isShowing());

		invite.findViewById(R.id.smsBtn).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" names no recipient, so the user picks one.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body.startsWith(content.getText().toString()));
		// The link runs from the first "http" to the end of the body, and the page it fetches
		// tells a new user to enter the inviter's number.
		String link = body.substring(body.indexOf("http"));
		assertTrue(Stub.html(link).contains("注册时在邀请人一栏填写13800000001"));
	}
}
