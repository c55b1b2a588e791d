/*
 * Tests user 1's consume orders through ConsumeOrderActivity's status tabs,
 * ConsumeOrderDetailActivity and CustomerCommentActivity. The tests call neither Stub.start nor
 * Stub.login themselves. They use the SpendBase helpers rowId and clickRow, and read user 1
 * through user(1). An unused order shows its QR, and cancelling it changes its stored status and
 * the user's balance. A used order takes one comment, which then appears first on the merchant's
 * screen. The remaining cases cover a recreated screen, refusals that arrive after the screen is
 * gone, and a QR fetch that never answers.
 */
package com.altetix.share.spend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.ConsumeOrderActivity;
import com.altetix.share.activity.ConsumeOrderDetailActivity;
import com.altetix.share.activity.CustomerCommentActivity;
import com.altetix.share.activity.CustomerDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static com.altetix.share.Stub.list;
import static com.altetix.share.Stub.rows;
import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Consume orders: the lists by status, the unused order's QR and its cancel with refund, and the used order's comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsumeOrdersTest extends SpendBase {

	/**
	 * The given button is the sign that the detail reply has been applied: cancelOrderBtn for an
	 * unused order, commentsBtn for a used one.
	 */
	private static ConsumeOrderDetailActivity detail(Intent intent, int button) throws Exception {
		ConsumeOrderDetailActivity d = Robolectric.buildActivity(ConsumeOrderDetailActivity.class, intent).setup().get();
		Stub.waitFor(() -> d.findViewById(button).getVisibility() == View.VISIBLE);
		// onCreate and onResume each load the detail: let the second reply land too
		Stub.idle(1000);
		return d;
	}

	@Test
	public void unusedOrderShowsItsQrAndCancelRefunds() throws Exception {
		ConsumeOrderActivity a = Robolectric.buildActivity(ConsumeOrderActivity.class).setup().get();
		ListView all = list(a, 0);
		ListView unused = list(a, 1);
		// The first tab lists both orders and the second lists only the unused one.
		Stub.waitFor(() -> rows(all) == 2 && rows(unused) == 1);
		assertEquals("2", rowId(unused, 0));
		clickRow(unused, 0);

		ConsumeOrderDetailActivity d = detail(shadowOf(a).getNextStartedActivity(), R.id.cancelOrderBtn);
		Stub.waitFor(() -> {
			// Volley's ImageLoader hands out its replies in batches after 100 ms of the looper's clock
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Drawable qr = ((ImageView) d.findViewById(R.id.qrCodeImg)).getDrawable();
			// The wait ends only when a bitmap 120 pixels wide is shown, so a placeholder drawable
			// or no drawable keeps it polling.
			return qr instanceof BitmapDrawable && ((BitmapDrawable) qr).getBitmap().getWidth() == 120;
		});
		assertEquals("C202612010002", text(d, R.id.qrCodeText));
		d.findViewById(R.id.cancelOrderBtn).performClick();
		Stub.waitFor(() -> d.findViewById(R.id.cancelOrderBtn).getVisibility() == View.GONE);
		// Cancelling sets the stored status to 4 and changes the stored balance, which is checked
		// as 22000.
		assertEquals(4, Stub.server.byId("consumeOrders", 2).getInt("status"));
		assertEquals(22000, user(1).getInt("balance"));
	}

	@Test
	public void recreatedListsKeepTheirStatusAndRefusalsAreHarmless() throws Exception {
		ActivityController<ConsumeOrderActivity> c = Robolectric.buildActivity(ConsumeOrderActivity.class).setup();
		// The first wait makes sure the second tab has loaded before the activity is recreated.
		Stub.waitFor(() -> rows(list(c.get(), 1)) == 1);
		c.recreate();
		ConsumeOrderActivity a = c.get();
		Stub.waitFor(() -> rows(list(a, 0)) == 2 && rows(list(a, 1)) > 0);
		// The wait accepted any non-empty second tab, so this checks that after recreation it
		// still holds only the one unused order.
		assertEquals(1, rows(list(a, 1)));

		// Logged in on another device meanwhile: the lists' refusals come after their screen is gone,
		// and the refused detail leaves its customer unknown
		user(1).put("device", "other");
		Stub.openAndLeave(ConsumeOrderActivity.class);
		// The detail is opened directly with order 2 while the session is refused.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeOrderDetailActivity.class).putExtra("orderId", 2);
		ConsumeOrderDetailActivity d = Robolectric.buildActivity(ConsumeOrderDetailActivity.class, intent).setup().get();
		Stub.waitToast("您的账号已在其他设备登录");
		d.findViewById(R.id.customerNameTxt).performClick();
		d.findViewById(R.id.customerDetailView).performClick();
		// Neither click starts a screen, because the refused detail never learnt its customer.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void detailDoesNotWaitForTheQr() throws Exception {
		// The QR fetch reaches a socket that never answers and is closed after 5 s
		ServerSocket stalled = new ServerSocket(0);
		new Thread(() -> { try { Thread.sleep(5000); stalled.close(); } catch (Exception e) { } }).start();
		Stub.server.byId("consumeOrders", 2).put("qrCodeUrl", "http://127.0.0.1:" + stalled.getLocalPort() + "/qr.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeOrderDetailActivity.class).putExtra("orderId", 2);
		ConsumeOrderDetailActivity d = Robolectric.buildActivity(ConsumeOrderDetailActivity.class, intent).setup().get();
		Stub.waitFor(() -> d.findViewById(R.id.cancelOrderBtn).getVisibility() == View.VISIBLE);
		// The socket is still open, so the cancel button appeared within the 5 seconds before it
		// closes, while the QR fetch was still waiting.
		assertFalse(stalled.isClosed());
	}

	@Test
	public void usedOrderTakesACommentThatTheMerchantLists() throws Exception {
		// Order 1 is the used order, so its detail shows the comments button.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeOrderDetailActivity.class).putExtra("orderId", 1);
		ConsumeOrderDetailActivity d = detail(intent, R.id.commentsBtn);
		d.findViewById(R.id.commentsBtn).performClick();
		CustomerCommentActivity c = Robolectric.buildActivity(CustomerCommentActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		GridView stars = (GridView) c.findViewById(R.id.scoreGridview);
		stars.getChildAt(3).findViewById(R.id.serviceImg3).performClick();
		// Children 3 and 6 are positions in the score grid: the star clicked in one row sets the
		// score text "3分" shown in another.
		assertEquals("3分", text(stars.getChildAt(6), R.id.scoreTxt));
		type(c, R.id.feedbackEdt, "菜品不错，上菜稍慢。");
		c.findViewById(R.id.commitBtn).performClick();
		Stub.waitToast("评论提交成功，感谢您的反馈！");

		// A second comment on the same order is refused
		type(c, R.id.feedbackEdt, "再评一次");
		c.findViewById(R.id.commitBtn).performClick();
		Stub.waitToast("只能评价已使用且未评价的订单");

		Intent shop = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", 1);
		CustomerDetailActivity m = Robolectric.buildActivity(CustomerDetailActivity.class, shop).setup().get();
		// The count "(6)" includes the new comment, and the wait ends once the merchant's reply
		// has been applied.
		Stub.waitFor(() -> text(m, R.id.commentsTxt).equals("(6)"));
		ListView comments = (ListView) m.findViewById(R.id.commentsListView);
		// The new comment is the first row of the merchant's comment list.
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("菜品不错，上菜稍慢。", text(first, R.id.commentTxt));
	}
}
