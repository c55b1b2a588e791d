/*
 * Tests the feedback screen for user 1. Blank text is refused locally with a toast. Real text is
 * posted and must appear in the server's "feedback" list together with the user's id, after which
 * the screen finishes on a delay.
 */
package com.altetix.share.more;

import android.os.Looper;
import android.widget.EditText;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.FeedbackActivity;
import com.altetix.share.server.StubServer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback is stored on the server with its user; a blank one is refused by the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

	@Test
	public void feedbackIsStoredAndBlankIsRefused() throws Exception {
		StubServer s = Stub.start();
		Stub.login(1);
		final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.feedbackEdt);
		// Text made only of spaces counts as blank, and the toast is read at once, so no request
		// is made.
		text.setText("  ");
		screen.findViewById(R.id.commitBtn).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		text.setText("希望多一些本地的商家");
		screen.findViewById(R.id.commitBtn).performClick();
		Stub.waitFor(() -> "意见提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		// This is the first and only row because Stub.start gave the server an empty feedback
		// list.
		JSONArray stored = s.list("feedback");
		assertEquals(1, stored.length());
		assertEquals("希望多一些本地的商家", stored.getJSONObject(0).getString("comment"));
		assertEquals(1, stored.getJSONObject(0).getInt("userId"));
		// The screen finishes only after time passes on the main looper, so 2 seconds of looper
		// time are run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());
	}
}
