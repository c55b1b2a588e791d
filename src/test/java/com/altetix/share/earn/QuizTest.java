/*
 * Tests the answer board and the memory board of ad screens opened with Boards.ad. Each payment is
 * checked twice, by its toast and by the balance stored for user 2 on the stub server, so a screen
 * that only claims a payment fails.
 */
package com.altetix.share.earn;

import android.view.View;
import android.widget.EditText;

import com.altetix.share.R;
import com.altetix.share.Stub;
import com.altetix.share.activity.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.altetix.share.Stub.text;
import static org.junit.Assert.assertEquals;

/** The answer board and the memory board of an ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

	@Test
	public void rightAnswerPaysOnceAndAWrongOnePaysNothing() throws Exception {
		Stub.start();
		Stub.login(2);
		MediaDetailActivity ad = Boards.ad(1);
		// Boards.board hands back the board that the given button opens, and the screenshot only
		// records it.
		View board = Boards.board(ad, R.id.answerBtn);
		Stub.screenshot(ad, "earn-answer-board", board);
		assertEquals("下列哪项是本店的特色？", text(board, R.id.answerTitleTV));
		assertEquals("A.免费停车", text(board, R.id.answerATV));
		assertEquals("D.以上都是", text(board, R.id.answerDTV));
		// D is the right answer on ad 1, and it moves the balance from 0 to 100.
		board.findViewById(R.id.answerDLayout).performClick();
		Stub.waitToast("答题成功, +100.0传币");
		assertEquals(100, Stub.user(2).getDouble("balance"), 0);

		// A fresh ad 1 screen sends the same right answer, and the server refuses to pay it twice
		// on one day.
		Boards.board(Boards.ad(1), R.id.answerBtn).findViewById(R.id.answerDLayout).performClick();
		Stub.waitToast("您今天已经答过这道题了，请改天再来");
		// On ad 3, A is wrong, so the balance stays at the 100 earned above.
		Boards.board(Boards.ad(3), R.id.answerBtn).findViewById(R.id.answerALayout).performClick();
		Stub.waitToast("回答错误，本次没有收益");
		assertEquals(100, Stub.user(2).getDouble("balance"), 0);
	}

	@Test
	public void theSloganPaysWhenTypedExactly() throws Exception {
		Stub.start();
		Stub.login(2);
		View board = Boards.board(Boards.ad(1), R.id.memoryBtn);
		assertEquals("姑苏雅苑酒店，欢迎您的光临", text(board, R.id.memoryRightTV));
		board.findViewById(R.id.memorySubBtn).performClick();
		// The toast is read without waiting, so an empty slogan is refused on the screen with no
		// server round trip.
		assertEquals("请输入商家广告语", ShadowToast.getTextOfLatestToast());
		((EditText) board.findViewById(R.id.memoryEdt)).setText("姑苏雅苑酒店，欢迎您的光临");
		board.findViewById(R.id.memorySubBtn).performClick();
		Stub.waitToast("记忆成功, +80.0传币");
		assertEquals(80, Stub.user(2).getDouble("balance"), 0);

		// Ad 5 has a different slogan, so ad 1's slogan typed here is refused and the balance
		// stays at 80.
		board = Boards.board(Boards.ad(5), R.id.memoryBtn);
		((EditText) board.findViewById(R.id.memoryEdt)).setText("姑苏雅苑酒店，欢迎您的光临");
		board.findViewById(R.id.memorySubBtn).performClick();
		Stub.waitToast("广告语不正确，本次没有收益");
		assertEquals(80, Stub.user(2).getDouble("balance"), 0);
	}
}
