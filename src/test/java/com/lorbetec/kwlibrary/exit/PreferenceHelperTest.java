/*
 * Checks PreferenceHelper against Robolectric preferences. The helper is cached, and its editor
 * and setting both use the file named Setting. The static single values are each stored in a file
 * named after their own key.
 */
package com.lorbetec.kwlibrary.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	/** One shared "Setting" pair, and a file a key for single values. */
	@Test
	public void keepsSharedSettingAndPerKeyValues() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceHelper helper = PreferenceHelper.getMyPreference(ctx);
		assertSame(helper, PreferenceHelper.getMyPreference(ctx));
		helper.getEditor().putInt("level", 3).commit();
		assertEquals(3, ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt("level", 0));
		assertEquals(3, helper.getSetting().getInt("level", 0));

		// An unset key reads as null for strings and as false for booleans.
		assertNull(PreferenceHelper.getSharedValue("nick", ctx));
		PreferenceHelper.addSharedValue("nick", "abc", ctx);
		assertEquals("abc", PreferenceHelper.getSharedValue("nick", ctx));
		// Reading that file directly shows the key also names the preference file.
		assertEquals("abc", ctx.getSharedPreferences("nick", Context.MODE_PRIVATE).getString("nick", null));
		assertFalse(PreferenceHelper.getSharedBooleanValue("sound", ctx));
		PreferenceHelper.addSharedBooleanValue("sound", true, ctx);
		assertTrue(PreferenceHelper.getSharedBooleanValue("sound", ctx));
	}
}
