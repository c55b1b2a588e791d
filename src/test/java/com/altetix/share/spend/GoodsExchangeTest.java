/*
 * Fills the goods exchange form the way the goods detail screen opens it, then submits counts
 * whose refusals come either from the form's own checks or from the server. Each test starts from
 * a fresh server in which user 1 has 5000 credits. That figure follows from the assertions: two
 * items at 300 leave 4400, and two at 800 leave 3400. A mail exchange must pass the per-day limit
 * and all three receiver fields. An on-site exchange skips the receiver fields but keeps the
 * per-user limit. Any refused submit leaves the credits as they were.
 */
package com.altetix.share.spend;

import android.content.Intent;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.GoodsExchangeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods exchange: the total, the client's per-day check, the receiver for mail, and the server's limits. */
@RunWith(RobolectricTestRunner.class)
public class GoodsExchangeTest extends SpendBase {

	/** The form, opened with the extras GoodsDetailActivity passes for that goods record. */
	private static GoodsExchangeActivity open(int goodsId) throws Exception {
		// The extras are copied from the server's own goods record, so the limits the form checks
		// match the limits the server enforces.
		JSONObject goods = Stub.server.byId("goods", goodsId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsExchangeActivity.class)
				.putExtra("goodsId", goodsId).putExtra("goodsTitle", goods.getString("goodsTitle"))
				.putExtra("goodsPrice", goods.getString("goodsPrice")).putExtra("exchangeWay", goods.getInt("exchangeWay"))
				.putExtra("userDayMaxCount", goods.getInt("userDayMaxCount")).putExtra("userMaxCount", goods.getInt("userMaxCount"));
		return Robolectric.buildActivity(GoodsExchangeActivity.class, intent).setup().get();
	}

	private static void commit(GoodsExchangeActivity a, String count, String expectedToast) throws Exception {
		// The count is typed again before every click, so each submit sends exactly the count
		// given to it.
		type(a, R.id.buyGoodsCountEdt, count);
		a.findViewById(R.id.goodscommitBtn).performClick();
		Stub.waitToast(expectedToast);
	}

	private static JSONObject lastOrder() throws Exception {
		JSONArray orders = Stub.server.list("goodsOrders");
		// The newest order is taken to be the last one in the server's list.
		return orders.getJSONObject(orders.length() - 1);
	}

	@Test
	public void mailExchangeTakesCreditsAndKeepsTheDayLimit() throws Exception {
		// goods 1: 300 积分, by mail, 2 a day
		GoodsExchangeActivity a = open(1);
		type(a, R.id.buyGoodsCountEdt, "3");
		// The total is 3 × 300 = 900 credits.
		assertEquals("900", text(a, R.id.allReditsCountEdt));
		// The client refuses 3 against the limit of 2 per day before it looks at any receiver
		// field.
		commit(a, "3", "兑换数量应该小于商家设置的当日可兑换数量");
		commit(a, "2", "请输入收货地址");
		type(a, R.id.receiverAdressEdt, "苏州市姑苏区干将路88号");
		commit(a, "2", "请输入收货人");
		type(a, R.id.receiverEdt, "王小明");
		commit(a, "2", "请输入收货人手机号");
		type(a, R.id.receiverTelEdt, "13800000001");
		commit(a, "2", "提交成功");
		assertTrue(a.isFinishing());
		// Two items at 300 take 600 credits, leaving 5000 − 600 = 4400.
		assertEquals(4400, user(1).getInt("creditsRemain"));
		// The stock goes down by the 2 items exchanged.
		assertEquals(48, Stub.server.byId("goods", 1).getInt("goodsRemainCount"));
		assertEquals("王小明", lastOrder().getString("receiver"));
		assertEquals(1, lastOrder().getInt("status"));

		GoodsExchangeActivity b = open(1);
		type(b, R.id.receiverAdressEdt, "苏州市姑苏区干将路88号");
		type(b, R.id.receiverEdt, "王小明");
		type(b, R.id.receiverTelEdt, "13800000001");
		// The day's 2 are already used, so the server refuses even 1 and names 0 left.
		commit(b, "1", "超过当日可兑换数量，今天还可兑换0件");
		assertEquals(4400, user(1).getInt("creditsRemain"));
	}

	@Test
	public void onSiteExchangeKeepsThePerUserLimitAndTheCredits() throws Exception {
		// goods 3: 800 积分, mail or on-site, 3 per user
		GoodsExchangeActivity a = open(3);
		a.findViewById(R.id.selectExchangeWayImg).performClick();
		shadowOf(dialog("选择兑换方式")).clickOnItem(1);
		// On-site exchange is way 2 and needs none of the receiver fields.
		commit(a, "2", "提交成功");
		assertEquals(2, lastOrder().getInt("exchangeWay"));
		assertEquals("", lastOrder().getString("receiver"));
		// Two items at 800 leave 5000 − 1600 = 3400.
		assertEquals(3400, user(1).getInt("creditsRemain"));

		GoodsExchangeActivity b = open(3);
		b.findViewById(R.id.selectExchangeWayImg).performClick();
		shadowOf(dialog("选择兑换方式")).clickOnItem(1);
		// With 2 of the 3 per user already taken, the server says 1 is left.
		commit(b, "2", "超过每人可兑换数量，还可兑换1件");

		// goods 2: 5800 积分, more than the user has
		commit(open(2), "1", "积分不足");
		assertEquals(3400, user(1).getInt("creditsRemain"));
	}
}
