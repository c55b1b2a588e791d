/*
 * Tests the two share boards. The paid board on an ad pays once per channel per ad, and its
 * refusals come straight from the screen. The free board on the three detail screens only reports
 * success and writes nothing to the server's "ledger". The paid results are checked against the
 * user stored on the stub server and against the figures on MainActivity's settings page, which
 * must add up the two shares.
 */
package com.altetix.share.earn;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.CustomerDetailActivity;
import com.altetix.share.activity.GoodsDetailActivity;
import com.altetix.share.activity.MainActivity;
import com.altetix.share.activity.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing: the paid share from an ad's share button, and the free share buttons of the three detail screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/**
	 * The assertions read this toast right after the click, without waiting, so the repeat refusal
	 * is decided on the screen.
	 */
	private static final String REFUSED = "亲，您已分享过，请改天再来吧! 其他渠道也可分享哟!";

	@Test
	public void paidSharePaysOncePerChannelAndTheSettingsFiguresGrow() throws Exception {
		Stub.start();
		Stub.login(2);
		MediaDetailActivity ad = Boards.ad(1);
		View board = Boards.board(ad, R.id.shareBtn);
		Stub.screenshot(ad, "earn-share-board", board);
		board.findViewById(R.id.wechatLayout).performClick();
		Stub.waitToast("分享成功, +60.0传币");
		assertEquals(60, Stub.user(2).getDouble("balance"), 0);
		// On the same screen the second click on the same channel is refused at once.
		Boards.board(ad, R.id.shareBtn).findViewById(R.id.wechatLayout).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());

		ad = Boards.ad(1);
		board = Boards.board(ad, R.id.shareBtn);
		ImageView wechat = (ImageView) board.findViewById(R.id.wechatImg);
		// A newly built screen for ad 1 already draws that channel grey, so the used channel is
		// learnt from the server's reply.
		assertEquals(R.drawable.umeng_socialize_wechat_gray, shadowOf(wechat.getDrawable()).getCreatedFromResId());
		board.findViewById(R.id.wechatLayout).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// Clearing the toasts means the wait below can only match a toast raised by the QQ click.
		ShadowToast.reset();
		Boards.board(ad, R.id.shareBtn).findViewById(R.id.qqLayout).performClick();
		Stub.waitToast("分享成功, +60.0传币");
		// The second channel pays again: 60 + 60 = 120.
		assertEquals(120, Stub.user(2).getDouble("balance"), 0);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting).performClick();
		// The balance is shown with one decimal ("120.0"), while the total income below shows
		// "120" with none; no credits were earned, so that total stays "0".
		Stub.waitFor(() -> Stub.text(main, R.id.balanceTxt).equals("120.0"));
		assertEquals("120", Stub.text(main, R.id.allIncomeTxt));
		assertEquals("0", Stub.text(main, R.id.allIncomeCreditsTxt));
	}

	@Test
	public void aCreditsAdPaysItsShareInCredits() throws Exception {
		Stub.start();
		Stub.login(2);
		MediaDetailActivity ad = Boards.ad(4);
		Boards.board(ad, R.id.shareBtn).findViewById(R.id.wechatLayout).performClick();
		// Ad 4 pays its share in credits, so 15 goes to creditsRemain and the balance stays at 0.
		Stub.waitToast("分享成功, +15.0积分");
		assertEquals(15, Stub.user(2).getInt("creditsRemain"));
		assertEquals(0, Stub.user(2).getDouble("balance"), 0);
	}

	@Test
	public void freeShareButtonsCompleteWithoutPay() throws Exception {
		Stub.start();
		Stub.login(2);
		CustomerDetailActivity shop = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		Boards.board(shop, R.id.shareImg).findViewById(R.id.sinaLayout).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		MediaDetailActivity ad = Boards.ad(1);
		Boards.board(ad, R.id.shareImg).findViewById(R.id.wechatLayout).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", 2)).setup().get();
		Boards.board(goods, R.id.shareImg).findViewById(R.id.qqLayout).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Idling 300 ms lets any late request reach the server before the ledger is checked for
		// zero rows.
		Stub.idle(300);
		assertEquals(0, Stub.server.list("ledger").length());
	}
}
