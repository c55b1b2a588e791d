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
import org.robolectric.annotation.GraphicsMode;

import static com.altetix.share.Stub.list;
import static com.altetix.share.Stub.rows;
import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Exchange orders: the top-up and goods lists, their details, and the on-site confirmation with the merchant's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeOrdersTest extends SpendBase {

	/** Opens the on-site order's detail, confirms it with the code and waits for the toast. */
	private static void confirm(Intent intent, String code, String expectedToast) throws Exception {
		ExchangeGoodsOrderDetailActivity d = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, intent).setup().get();
		Stub.waitFor(() -> d.findViewById(R.id.exchangeConfirmLin).getVisibility() == View.VISIBLE);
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
		Stub.waitFor(() -> rows(topUps) == 1 && rows(goods) == 2);

		clickRow(topUps, 0);
		ExchangeOrderDetailActivity t = Robolectric.buildActivity(ExchangeOrderDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("R202603050001", text(t, R.id.orderIdTxt));
		assertEquals("9800", text(t, R.id.costAmountTxt));
		assertEquals("处理成功", text(t, R.id.statusTxt));

		assertEquals("G202603080001", rowId(goods, 1));
		clickRow(goods, 1);
		Intent onSite = shadowOf(a).getNextStartedActivity();
		ExchangeGoodsOrderDetailActivity d = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, onSite).setup().get();
		Stub.waitFor(() -> d.findViewById(R.id.exchangeConfirmLin).getVisibility() == View.VISIBLE);
		assertEquals("欢唱两小时", text(d, R.id.goodsTitleTxt));
		assertEquals("待现场兑换", text(d, R.id.statusNameTxt));
		Stub.screenshot(d, "spend-exchange-goods-order");

		confirm(onSite, " ", "请输入兑换确认码");
		confirm(onSite, "123456", "兑换确认码错误");
		assertEquals(1, Stub.server.byId("goodsOrders", 1).getInt("status"));
		confirm(onSite, "880007", "恭喜您！现场兑换订单确认成功！");
		assertEquals(4, Stub.server.byId("goodsOrders", 1).getInt("status"));
		ExchangeGoodsOrderDetailActivity done = Robolectric.buildActivity(ExchangeGoodsOrderDetailActivity.class, onSite).setup().get();
		Stub.waitFor(() -> text(done, R.id.statusNameTxt).equals("已完成"));
	}
}
