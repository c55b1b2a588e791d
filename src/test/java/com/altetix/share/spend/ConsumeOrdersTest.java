package com.altetix.share.spend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.annotation.GraphicsMode;

import static com.altetix.share.Stub.list;
import static com.altetix.share.Stub.rows;
import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Consume orders: the lists by status, the unused order's QR and its cancel with refund, and the used order's comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsumeOrdersTest extends SpendBase {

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
		Stub.waitFor(() -> rows(all) == 2 && rows(unused) == 1);
		assertEquals("2", rowId(unused, 0));
		clickRow(unused, 0);

		ConsumeOrderDetailActivity d = detail(shadowOf(a).getNextStartedActivity(), R.id.cancelOrderBtn);
		assertEquals(120, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qrCodeImg)).getDrawable()).getBitmap().getWidth());
		assertEquals("C202612010002", text(d, R.id.qrCodeText));
		d.findViewById(R.id.cancelOrderBtn).performClick();
		Stub.waitFor(() -> d.findViewById(R.id.cancelOrderBtn).getVisibility() == View.GONE);
		assertEquals(4, Stub.server.byId("consumeOrders", 2).getInt("status"));
		assertEquals(22000, user(1).getInt("balance"));
	}

	@Test
	public void usedOrderTakesACommentThatTheMerchantLists() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeOrderDetailActivity.class).putExtra("orderId", 1);
		ConsumeOrderDetailActivity d = detail(intent, R.id.commentsBtn);
		d.findViewById(R.id.commentsBtn).performClick();
		CustomerCommentActivity c = Robolectric.buildActivity(CustomerCommentActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		GridView stars = (GridView) c.findViewById(R.id.scoreGridview);
		stars.getChildAt(3).findViewById(R.id.serviceImg3).performClick();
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
		Stub.waitFor(() -> text(m, R.id.commentsTxt).equals("(6)"));
		ListView comments = (ListView) m.findViewById(R.id.commentsListView);
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("菜品不错，上菜稍慢。", text(first, R.id.commentTxt));
	}
}
