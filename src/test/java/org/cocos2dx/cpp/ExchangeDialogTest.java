/*
 * Drives the exchange-code dialog as a player would. It opens the dialog through
 * AppActivity.showExchangeDialog, types a code, presses the button and waits for the resulting
 * toast. It checks that a good code is credited to preferences once and refused the second time,
 * and that empty and unknown codes keep the dialog open. It also checks how getNumByTag reads
 * counts out of a goods string.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.exit.PreferenceHelper;

import org.cocos2dx.cpp.exchange.ExchangeDialog;
import org.cocos2dx.cpp.exchange.ExchangeUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeDialogTest {

	private static Dialog open() {
		AppActivity.showExchangeDialog();
		// showExchangeDialog posts to the UI thread, so the looper must run before the dialog
		// exists.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static void redeem(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.edt_exchange_word)).setText(code);
		dialog.findViewById(R.id.exchange_btn).performClick();
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Polls for up to 500 rounds of 20 ms, about ten seconds, and drains the main looper each
		// round so that posted toasts get shown.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** A valid code is credited once; the same code again is refused as used. */
	@Test
	public void validCodeIsCreditedOnce() throws Exception {
		TestSupport.start();
		Dialog dialog = open();
		redeem(dialog, "VIP888");
		// A second press while the first redemption is running only gives the please-wait toast.
		dialog.findViewById(R.id.exchange_btn).performClick();
		assertEquals("正在兑换, 请稍候!", ShadowToast.getTextOfLatestToast());
		waitForToast("兑换成功：金币+5000，记牌器+2");
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("VIP888", ExchangeUtil.EXCHANGE_CODE);
		assertEquals(5000, ExchangeUtil.EXCHANGE_GOODS[ExchangeUtil.EXCHANGE_DJ_1]);
		assertEquals(2, ExchangeUtil.EXCHANGE_GOODS[ExchangeUtil.EXCHANGE_DJ_2]);
		assertEquals("5000", PreferenceHelper.getSharedValue("gold", RuntimeEnvironment.getApplication()));
		assertEquals("2", PreferenceHelper.getSharedValue("card", RuntimeEnvironment.getApplication()));

		Dialog again = open();
		redeem(again, "VIP888");
		waitForToast("兑换失败, 该兑换码已使用!");
		assertTrue(again.isShowing());
	}

	@Test
	public void emptyAndUnknownCodesAreRefusedAndCloseCloses() throws Exception {
		TestSupport.start();
		Dialog dialog = open();
		redeem(dialog, "");
		assertEquals("请输入兑换码!", ShadowToast.getTextOfLatestToast());
		redeem(dialog, "NOPE");
		waitForToast("兑换失败, 兑换码错误!");
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.exchange_exit).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void goodsAreReadByTag() {
		ExchangeDialog dialog = new ExchangeDialog(RuntimeEnvironment.getApplication());
		assertEquals(5000, dialog.getNumByTag("GOLD:5000;CARD:2", "GOLD:"));
		assertEquals(2, dialog.getNumByTag("GOLD:5000;CARD:2", "CARD:"));
		assertEquals(0, dialog.getNumByTag("GOLD:5000", "CARD:"));
		// A missing tag and a count that is not a number both read as 0.
		assertEquals(0, dialog.getNumByTag("GOLD:lots;CARD:2", "GOLD:"));
	}
}
