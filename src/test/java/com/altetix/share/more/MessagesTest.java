/*
 * Tests MessageActivity's two tabs: the private messages of the logged-in user and the system
 * messages. The open helper logs in, builds the screen and waits for both lists. The rows helper
 * renders every data row as "title readState". Opening a message through MessageDetailActivity
 * must mark it read for that user only, which is checked by reopening the screen as user 1 and
 * then as user 2.
 */
package com.altetix.share.more;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.MessageActivity;
import com.altetix.share.activity.MessageDetailActivity;
import com.altetix.share.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** MessageActivity's tabs list the user's private and the system messages; opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

	@Test
	public void tabsListMessagesAndAnOpenedOneIsReadForThatUserOnly() throws Exception {
		StubServer s = Stub.start();
		final ListView[] lists = open(1);
		// The private tab holds user 1's own messages. Order and read states both come from the
		// server's seed data.
		assertEquals(Arrays.asList("好友李华已注册 未读", "注册成功 已读"), rows(lists[0]));
		assertEquals(Arrays.asList("邀请好友奖励升级 未读", "系统维护通知 未读", "欢迎加入 已读"), rows(lists[1]));
		Stub.screenshot((Activity) lists[0].getContext(), "msg-list");

		// Both tabs run the same steps. Position 1 is the first data row after the header, and its
		// msgId must lead to a detail screen showing exactly the content stored on the server.
		for (ListView list : lists) {
			list.performItemClick(null, 1, 1);
			Intent next = Stub.next((Activity) list.getContext(), MessageDetailActivity.class);
			final TextView content = (TextView) Robolectric.buildActivity(MessageDetailActivity.class, next).setup()
					.get().findViewById(R.id.contentTxt);
			Stub.waitFor(() -> content.length() > 0);
			assertEquals(s.byId("messages", next.getIntExtra("msgId", 0)).getString("content"), content.getText().toString());
		}
		final ListView[] again = open(1);
		// After the clicks above, the first row of each tab reads as read for user 1.
		assertEquals("好友李华已注册 已读", rows(again[0]).get(0));
		assertEquals("邀请好友奖励升级 已读", rows(again[1]).get(0));
		final ListView[] other = open(2);
		// User 2 sees only its own private message, and the system message that user 1 read is
		// still unread for user 2.
		assertEquals(Arrays.asList("注册成功 未读"), rows(other[0]));
		assertEquals("邀请好友奖励升级 未读", rows(other[1]).get(0));
	}

	/** Lists left before their replies arrive (here: refusals, as logged in elsewhere) stay quiet. */
	@Test
	public void leavingBeforeTheListsArriveIsQuiet() throws Exception {
		Stub.start();
		Stub.login(1);
		// The changed device makes the server refuse both list requests, and those refusals arrive
		// after the screen has been left.
		Stub.user(1).put("device", "another-phone");
		Stub.openAndLeave(MessageActivity.class);
	}

	/** Opens MessageActivity as the user; returns the private and the system list once both are loaded. */
	private static ListView[] open(int userId) throws Exception {
		Stub.login(userId);
		FragmentActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView[] lists = {Stub.list(activity, 0), Stub.list(activity, 1)};
		// The wait needs rows in both tabs, so this helper only suits users whose two lists are
		// both non-empty.
		Stub.waitFor(() -> rows(lists[0]).size() > 0 && rows(lists[1]).size() > 0);
		return lists;
	}

	/** Each row as "title readState". */
	static List<String> rows(ListView list) {
		// Unwrapping the HeaderViewListAdapter leaves out the header, so the count and indexes
		// cover data rows only. Each row view is freshly inflated, because no convertView is
		// passed.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.titleTxt)).getText() + " "
					+ ((TextView) row.findViewById(R.id.readStatusTxt)).getText());
		}
		return rows;
	}
}
