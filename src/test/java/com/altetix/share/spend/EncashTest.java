/*
 * Drives the encash screen against the server that SpendBase starts fresh for each test. The first
 * test walks the apply form through each of its refusal toasts, submits an order that lowers the
 * balance, and then follows the new record into its detail screen. The second test opens and
 * leaves the screen while the server refuses the device, and passes if the late replies raise
 * nothing. The third test checks the profile dialog twice: once on opening, and once when the
 * server refuses a submit because the birth date was removed after the client's checks passed.
 */
package com.altetix.share.spend;

import android.content.Intent;
import android.widget.ListView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.EncashActivity;
import com.altetix.share.activity.EncashOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.altetix.share.Stub.list;
import static com.altetix.share.Stub.rows;
import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Encash: the apply tab's bank picker, checks and submit, the records tab and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class EncashTest extends SpendBase {

	@Test
	public void applyTakesCoinsAndTheRecordOpensItsDetail() throws Exception {
		completeProfile();
		ActivityController<EncashActivity> c = Robolectric.buildActivity(EncashActivity.class).setup();
		EncashActivity a = c.get();
		// The balance loads asynchronously, so nothing is tapped until it shows the starting 20000
		// coins.
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("20000.0传币(账户可用)"));
		// The form reports only its first unmet check. Because of that, these commits come in the
		// form's own order: bank, account name, account number, amount and then balance, each one
		// just before the field it names is filled.
		commit(a, "请选择银行");
		a.findViewById(R.id.selectBankImg).performClick();
		shadowOf(dialog("选择银行")).clickOnItem(1);
		assertEquals("中国农业银行", text(a, R.id.bankEdt));
		commit(a, "请输入银行账号姓名");
		type(a, R.id.accountNameEdt, "王小明");
		commit(a, "请输入银行账号");
		type(a, R.id.accountEdt, "6228480012345678");
		commit(a, "请输入体现金额");
		// An amount of 30 would cost 30 × 1000 = 30000 coins, which is more than the 20000
		// balance. An amount of 5 costs 5000, as the next assertion shows.
		type(a, R.id.amountEdt, "30");
		commit(a, "传币余额不足");
		type(a, R.id.amountEdt, "5");
		assertEquals("消耗5000.0传币", text(a, R.id.realAmountEdt));
		commit(a, "订单提交成功");
		// The new balance is 20000 − 5000 = 15000 once it is shown again after the order.
		Stub.waitFor(() -> text(a, R.id.balanceEdt).equals("15000.0传币(账户可用)"));

		// The records are read only after a pause and resume of the screen, and the list is then
		// expected to hold just the new order.
		c.pause().resume();
		ListView records = list(a, 1);
		Stub.waitFor(() -> rows(records) == 1);
		clickRow(records, 0);
		// The click only records an intent, so the detail screen is built by hand from that
		// captured intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		EncashOrderDetailActivity detail = Robolectric.buildActivity(EncashOrderDetailActivity.class, next).setup().get();
		assertEquals(rowId(records, 0), text(detail, R.id.orderIdTxt));
		// The detail shows the cost as a whole number, while the form showed 5000.0.
		assertEquals("5000传币", text(detail, R.id.costAmountTxt));
		assertEquals("中国农业银行", text(detail, R.id.bankNameTxt));
		assertEquals("待处理", text(detail, R.id.statusTxt));
	}

	@Test
	public void repliesAfterTheScreenIsGoneAreIgnored() throws Exception {
		// Logged in on another device meanwhile: the refusals come after the screen is gone
		user(1).put("device", "other");
		// No assertion follows, so the test passes as long as the refusals arriving late raise
		// nothing.
		Stub.openAndLeave(EncashActivity.class);
	}

	@Test
	public void incompleteProfileGetsTheProfileDialog() throws Exception {
		// The user has no birth date yet, so opening the screen alone brings up the profile
		// dialog.
		Robolectric.buildActivity(EncashActivity.class).setup();
		dialog(PROFILE);

		// The server's own answer, 50020, when the profile is gone by the time of submitting
		completeProfile();
		EncashActivity b = Robolectric.buildActivity(EncashActivity.class).setup().get();
		Stub.waitFor(() -> text(b, R.id.balanceEdt).length() > 0);
		b.findViewById(R.id.selectBankImg).performClick();
		shadowOf(dialog("选择银行")).clickOnItem(0);
		type(b, R.id.accountNameEdt, "王小明");
		type(b, R.id.accountEdt, "6228480012345678");
		type(b, R.id.amountEdt, "1");
		// The birth date goes only after every field passes the client's checks, so the refusal
		// can come only from the server.
		user(1).remove("birth");
		b.findViewById(R.id.commitBtn).performClick();
		dialog(PROFILE);
		// The refused order leaves the balance untouched at 20000.
		assertEquals(20000, user(1).getInt("balance"));
	}
}
