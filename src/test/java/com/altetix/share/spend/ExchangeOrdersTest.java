/*
 * Checks the exchange orders screen, whose two lists hold the top-up orders and the goods orders,
 * and the detail screens those lists open. The on-site goods order is confirmed through a dialog
 * that takes the merchant's code. A blank code and a wrong code are refused and leave the order as
 * it was, while the right code finishes the screen and moves the order's server status from 1 to
 * 4. NATIVE graphics mode lets the screenshots render real pixels. A second test makes the server
 * refuse the device and checks that the lists and a detail with no customer start nothing.
 */
package com.altetix.share.spend;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.ExchangeGoodsOrderDetailActivity;
import com.altetix.share.activity.ExchangeOrderActivity;
import com.altetix.share.activity.ExchangeOrderDetailActivity;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exchange orders: the top-up and goods lists, their details, and the on-site confirmation with the merchant's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeOrdersTest extends SpendBase {

	/** Confirms the on-site order shown with the code and waits for the toast. */
	private static void confirm(ExchangeGoodsOrderDetailActivity d, String code, String expectedToast) throws Exception {
		// Each call opens a new confirmation dialog from the button, so a refused code can be
		// followed by another call on the same screen.
		d.findViewById(R.id.exchangeConfirmBtn).performClick();
		AlertDialog dialog = dialog("现场兑换订单确认");
		type(dialog, R.id.allAmountEdt, code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitToast(expectedToast);
	}

	@Test
	public void listsOpenTheirDetailsAndTheOnSiteCodeConfirms() throws Exception {
		ExchangeOrderActivity a = Robolectric.buildActivity(ExchangeOrderActivity.class).setup().get();
		ListView topUps = list(a, 0);
		ListView goods = list(a, 1);
		// List 0 is the top-ups and list 1 the goods orders, and both load asynchronously. The
		// test waits until the top-ups hold one row and the goods orders two.
		Stub.waitFor(() -> rows(topUps) == 1 && rows(goods) == 2);

		clickRow(topUps, 0);
		ExchangeOrderDetailActivity t = Robolectric.buildActivity(ExchangeOrderDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("R202603050001", text(t, R.id.orderIdTxt));
		assertEquals("9800", text(t, R.id.costAmountTxt));
		assertEquals("处理成功", text(t, R.id.statusTxt));

		// The second goods row is the one that reaches the on-site confirmation below.
		assertEquals("G202603080001", rowId(goods, 1));
		clickRow(goods, 1);
		Intent onSite = shadowOf(a).getNextStartedActivity();
		ExchangeGoodsOrderDetailActivity d = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, onSite).setup().get();
		// The confirm section becomes visible only after the order has loaded, so the test waits
		// for it before reading or clicking anything.
		Stub.waitFor(() -> d.findViewById(R.id.exchangeConfirmLin).getVisibility() == View.VISIBLE);
		assertEquals("欢唱两小时", text(d, R.id.goodsTitleTxt));
		assertEquals("待现场兑换", text(d, R.id.statusNameTxt));
		Stub.screenshot(d, "spend-exchange-goods-order");

		// Even a single space counts as no code at all.
		confirm(d, " ", "请输入兑换确认码");
		confirm(d, "123456", "兑换确认码错误");
		// A refused code stays on the screen, to be entered again
		assertFalse(d.isFinishing());
		// After the wrong code, the order's server status is still 1.
		assertEquals(1, Stub.server.byId("goodsOrders", 1).getInt("status"));
		confirm(d, "880007", "恭喜您！现场兑换订单确认成功！");
		assertTrue(d.isFinishing());
		// The order is finished on the server with status 4.
		assertEquals(4, Stub.server.byId("goodsOrders", 1).getInt("status"));
		// Building the screen again from the same intent reloads the order, which now shows as
		// done.
		ExchangeGoodsOrderDetailActivity done = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, onSite).setup().get();
		Stub.waitFor(() -> text(done, R.id.statusNameTxt).equals("已完成"));
	}

	@Test
	public void refusalsAreHarmless() throws Exception {
		// Logged in on another device meanwhile: the lists' refusals come after their screen is gone,
		// and the refused detail leaves its customer unknown
		Stub.user(1).put("device", "other");
		Stub.openAndLeave(ExchangeOrderActivity.class);
		// The detail screen is opened directly with order 1, without going through a list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeGoodsOrderDetailActivity.class).putExtra("orderId", 1);
		ExchangeGoodsOrderDetailActivity d = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, intent).setup().get();
		Stub.waitToast("您的账号已在其他设备登录");
		d.findViewById(R.id.customerNameTxt).performClick();
		d.findViewById(R.id.customerDetailView).performClick();
		// The customer was never loaded, so neither tap leads to another screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
