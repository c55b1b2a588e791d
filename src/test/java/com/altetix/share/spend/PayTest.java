/*
 * Pays at merchant 1 through two screens. The merchant's pay button asks for an amount and opens
 * the prepare screen with the customer and the amount as extras. The coins typed there are turned
 * into a yuan deduction. Submitting starts the result screen, which shows the order numbers, the
 * balance taken and the QR image. The QR image loads through Volley, so the test idles the main
 * looper until a 120-pixel-wide bitmap arrives. NATIVE graphics mode lets the screenshots and the
 * decoded bitmap have real pixels. A second test shows that coins above the balance are refused,
 * and that a count that is not a multiple of 500 gives no deduction at all.
 */
package com.altetix.share.spend;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.ConsumePayResultActivity;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.PreparePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.altetix.share.Stub.text;
import static com.altetix.share.Stub.type;
import static com.altetix.share.Stub.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Paying at a merchant: the amount, the 传币 deduction in steps of 500, the order and its QR image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest extends SpendBase {

	/** PreparePayActivity for merchant 1, with its balance shown and the coins typed in. */
	private static PreparePayActivity prepare(Intent intent, String coins) throws Exception {
		PreparePayActivity p = Robolectric.buildActivity(PreparePayActivity.class, intent).setup().get();
		// The coins are typed only after the balance has loaded.
		Stub.waitFor(() -> text(p, R.id.userAmountEdt).equals("20000.0传币(账户可用)"));
		type(p, R.id.rrcAmountEdt, coins);
		return p;
	}

	private static ConsumePayResultActivity submit(PreparePayActivity p) throws Exception {
		p.findViewById(R.id.commitBtn).performClick();
		// The next activity starts only after the server replies, so the test waits for the intent
		// to exist before it takes it.
		Stub.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ConsumePayResultActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
	}

	private static Intent payIntent(double amount) {
		return new Intent(RuntimeEnvironment.getApplication(), PreparePayActivity.class)
				.putExtra("customerId", 1).putExtra("allAmount", amount);
	}

	@Test
	public void payButtonLeadsToTheOrderWithItsQr() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("id", 1);
		CustomerDetailActivity c = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		// The pay button is shown only once the merchant has loaded.
		Stub.waitFor(() -> c.findViewById(R.id.beforePayBtn).getVisibility() == View.VISIBLE);
		c.findViewById(R.id.beforePayBtn).performClick();
		AlertDialog amount = dialog("请输入消费订单金额");
		type(amount, R.id.allAmountEdt, "12.5");
		amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Stub.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		PreparePayActivity p = prepare(shadowOf(c).getNextStartedActivity(), "1500");
		// 1500 coins give 1.5 yuan, which is 1000 coins to a yuan. The amount to pay is then 12.5
		// − 1.5 = 11.0.
		assertEquals("传币抵扣1.5元人民币", text(p, R.id.deductEdt));
		assertEquals("实际应支付:  11.0元人民币", text(p, R.id.realPayEdt));
		Stub.screenshot(p, "spend-prepare-pay");

		ConsumePayResultActivity r = submit(p);
		assertEquals("12.5(元)", text(r, R.id.orderAmountTxt));
		assertEquals("1500", text(r, R.id.deductAmountTxt));
		// Here 110 is gained against the 11.0 paid.
		assertEquals("110", text(r, R.id.gainAmountTxt));
		assertEquals("11.0(元)", text(r, R.id.realPayAmountTxt));
		// The new order is the third consume order on the server.
		assertEquals(Stub.server.byId("consumeOrders", 3).getString("orderSN"), text(r, R.id.orderSNTxt));
		ImageView qr = (ImageView) r.findViewById(R.id.qrCodeImg);
		Stub.waitFor(() -> {
			// Volley's ImageLoader hands out its replies in batches after 100 ms of the looper's clock
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Drawable d = qr.getDrawable();
			// The test waits for a decoded bitmap of width 120, rather than just any drawable, so
			// that a placeholder does not pass.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
		});
		Stub.screenshot(r, "spend-pay-result");
		// The balance is 20000 − 1500 = 18500.
		assertEquals(18500, user(1).getInt("balance"));
		assertEquals(1, Stub.server.byId("consumeOrders", 3).getInt("status"));
	}

	@Test
	public void coinsCountOnlyInStepsOf500AndWithinTheBalance() throws Exception {
		// 25000 coins is more than the 20000 balance, so the client refuses the payment before any
		// order is made.
		prepare(payIntent(100), "25000").findViewById(R.id.commitBtn).performClick();
		Stub.waitToast("传币余额不足");

		PreparePayActivity p = prepare(payIntent(100), "1200");
		// 1200 is not a multiple of 500. It is not rounded down to 1000; the deduction label stays
		// without an amount.
		assertEquals("传币抵扣", text(p, R.id.deductEdt));
		ConsumePayResultActivity r = submit(p);
		// Nothing is deducted, so the full 100 is paid and the balance stays at 20000.
		assertEquals("0", text(r, R.id.deductAmountTxt));
		assertEquals("100.0(元)", text(r, R.id.realPayAmountTxt));
		assertEquals(20000, user(1).getInt("balance"));
	}
}
