/*
 * Checks the mobile and game top-up screens against a fresh server with a 20000 balance.
 * Denominations are picked from dialogs filled from the server's price lists. Each commit first
 * shows the form's next refusal, until the order goes through and the balance is reloaded, lower
 * by the sale price × 1000. The new record is read from the end of the server's top-up list. Other
 * tests cover a screen closed before refused replies arrive, and the profile dialog both on
 * opening and when the server refuses a submit after the birth date is removed.
 */
package com.altetix.share.spend;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.ExchangeGameActivity;
import com.altetix.share.activity.ExchangeMobileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mobile and game top-ups: pick from the server's price lists, submit, the balance is charged salePrice × 1000. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends SpendBase {

	private static JSONObject lastTopUp() throws Exception {
		// The newest top-up is taken to be the last one in the server's list.
		return Stub.server.list("topups").getJSONObject(Stub.server.list("topups").length() - 1);
	}

	@Test
	public void mobileTopUpChargesTheBalance() throws Exception {
		completeProfile();
		ExchangeMobileActivity a = Robolectric.buildActivity(ExchangeMobileActivity.class).setup().get();
		// Unlike the encash screen, this balance text carries no coin name.
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("20000.0(账户可用)"));
		type(a, R.id.mobileEdt, "12345678901");
		// An 11-digit number is still refused when its format is not accepted, as 12345678901
		// shows.
		commit(a, "请输入正确的手机号码");
		type(a, R.id.mobileEdt, "13912345678");
		commit(a, "请选择充值面额");
		a.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(1);
		// The second denomination sells for 29.5, which is 29500 coins and more than the 20000
		// balance.
		assertEquals("29.5", text(a, R.id.discountEdt));
		commit(a, "传币余额不足");
		a.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(0);
		commit(a, "订单提交成功");
		// The first denomination costs 9800 coins, leaving 20000 − 9800 = 10200.
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("10200.0(账户可用)"));
		assertEquals("13912345678", lastTopUp().getString("accountNo"));
		assertEquals("9800", lastTopUp().getString("costAmount"));
		assertEquals(1, lastTopUp().getInt("status"));
	}

	@Test
	public void gameTopUpPicksGameAmountAndAccount() throws Exception {
		completeProfile();
		ExchangeGameActivity a = Robolectric.buildActivity(ExchangeGameActivity.class).setup().get();
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("20000.0(账户可用)"));
		a.findViewById(R.id.selectGameImg).performClick();
		shadowOf(dialog("选择游戏")).clickOnItem(0);
		a.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(0);
		// Another game drops the denomination picked for the first
		a.findViewById(R.id.selectGameImg).performClick();
		// Choosing a different game clears the denomination picked for the first one.
		shadowOf(dialog("选择游戏")).clickOnItem(1);
		assertEquals("三国风云", text(a, R.id.gameEdt));
		assertEquals("", text(a, R.id.amountEdt));
		// The account is checked before the denomination.
		commit(a, "请输入游戏账号");
		type(a, R.id.accountEdt, "hero2026");
		commit(a, "请选择充值面额");
		a.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(0);
		commit(a, "订单提交成功");
		// The game's denomination costs 5800 coins, leaving 20000 − 5800 = 14200.
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("14200.0(账户可用)"));
		// The remark joins the game's name and the denomination's name.
		assertEquals("三国风云 60金币", lastTopUp().getString("remark"));
		assertEquals(3, lastTopUp().getInt("exchangeType"));
	}

	@Test
	public void repliesAfterTheScreenIsGoneAreIgnored() throws Exception {
		// Logged in on another device meanwhile: the refusals come after the screens are gone
		user(1).put("device", "other");
		// Both screens are opened and left in turn. The test passes as long as the late refusals
		// raise nothing.
		Stub.openAndLeave(ExchangeGameActivity.class, ExchangeMobileActivity.class);
	}

	@Test
	public void incompleteProfileGetsTheProfileDialog() throws Exception {
		// Without completeProfile, opening the screen alone brings up the profile dialog.
		Robolectric.buildActivity(ExchangeMobileActivity.class).setup();
		dialog(PROFILE);

		// The server's codes when the profile is gone by the time of submitting: 50019 mobile, 50020 game
		completeProfile();
		ExchangeMobileActivity m = Robolectric.buildActivity(ExchangeMobileActivity.class).setup().get();
		Stub.waitFor(() -> text(m, R.id.balanceEdt).length() > 0);
		type(m, R.id.mobileEdt, "13912345678");
		m.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(0);
		// The birth date is removed only after the form is complete, so the server's refusal is
		// what brings back the dialog.
		user(1).remove("birth");
		m.findViewById(R.id.commitBtn).performClick();
		dialog(PROFILE);

		completeProfile();
		ExchangeGameActivity g = Robolectric.buildActivity(ExchangeGameActivity.class).setup().get();
		Stub.waitFor(() -> text(g, R.id.balanceEdt).length() > 0);
		g.findViewById(R.id.selectGameImg).performClick();
		shadowOf(dialog("选择游戏")).clickOnItem(0);
		g.findViewById(R.id.selectAmountImg).performClick();
		shadowOf(dialog("请选择充值面额")).clickOnItem(0);
		type(g, R.id.accountEdt, "hero2026");
		user(1).remove("birth");
		g.findViewById(R.id.commitBtn).performClick();
		dialog(PROFILE);
		// There is still only one record, so neither refused submit added a top-up, and the
		// balance stays at 20000.
		assertEquals(1, Stub.server.list("topups").length());
		assertEquals(20000, user(1).getInt("balance"));
	}
}
