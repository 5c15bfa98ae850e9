/*
 * Checks PayConstant lookups: pay ids to codes and back, prices and names by number, and operators
 * from a five-digit MCC-MNC string. It also checks the external-storage helpers, which depend on
 * the mount state and on marker files.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayConstantTest {

	/** The game looks an item up by id and back by its code. */
	@Test
	public void looksUpItemsByIdAndCode() {
		String code = PayConstant.getPayCode(PayConstant.PAYID_3);
		assertEquals(PayConstant.PAYCODE_3, code);
		assertEquals(PayConstant.PAYID_3, PayConstant.getPayId(code));
		assertEquals("3000", PayConstant.getPayMoney(3));
		assertEquals("3500000金币", PayConstant.getPayName(3));
		assertEquals(12, PayConstant.getPayId(PayConstant.PAYCODE_12));
	}

	@Test
	public void unknownIdsAndCodesFallBack() {
		// Unknown inputs fall back: id 13 gives the first code, an unknown code gives 0, and
		// unknown numbers give an empty price and name.
		assertEquals(PayConstant.PAYCODE_1, PayConstant.getPayCode(13));
		assertEquals(0, PayConstant.getPayId("nope"));
		assertEquals("", PayConstant.getPayMoney(0));
		assertEquals("", PayConstant.getPayName(13));
	}

	@Test
	public void operatorComesFromTheFullMccMnc() {
		assertEquals(PayConstant.CHINA_MOBILE, PayConstant.getOperatorByMnc("46007"));
		assertEquals(PayConstant.CHINA_UNICOM, PayConstant.getOperatorByMnc("46001"));
		assertEquals(PayConstant.CHINA_TELECOM, PayConstant.getOperatorByMnc("46011"));
		// Only the full five-digit string resolves; a bare network code, a non-digit or null gives
		// -1.
		assertEquals(-1, PayConstant.getOperatorByMnc("01"));
		assertEquals(-1, PayConstant.getOperatorByMnc("46x01"));
		assertEquals(-1, PayConstant.getOperatorByMnc(null));
	}

	@Test
	public void sdCardPathAndMarkerFiles() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted the path is the external root; without marker files isTest is false
		// and the default path is the not-applicable text.
		assertEquals(root.getAbsolutePath(), PayConstant.getSdCardPath());
		assertFalse(PayConstant.isTest());
		assertEquals("不适用", PayConstant.getDefaultFilePath());
		root.mkdirs();
		// i3gameTest.txt turns isTest on, and abc.txt becomes the default file path.
		new File(root, "i3gameTest.txt").createNewFile();
		new File(root, "abc.txt").createNewFile();
		assertTrue(PayConstant.isTest());
		assertEquals(new File(root, "abc.txt").getAbsolutePath(), PayConstant.getDefaultFilePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(PayConstant.isSdCardExist());
		assertEquals("不适用", PayConstant.getSdCardPath());
	}
}
