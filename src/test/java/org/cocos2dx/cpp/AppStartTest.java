/*
 * Starts the app through TestSupport and checks what start-up leaves behind: switches parsed into
 * Constant, the update dialog with its title and change lines, and the logged switches. A second
 * test points the parameter address at a resource that is not JSON and expects the flags and the
 * log to stay untouched.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.KWLibrary;
import com.lorbetec.kwlibrary.exit.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The app starts, fetches the switches and, with version 2 on offer, shows the update. */
	@Test
	public void startFetchesSwitchesAndOffersUpdate() {
		AppActivity activity = TestSupport.start();
		assertTrue(Constant.isShowKey);
		assertEquals(1, Constant.isShowStart);
		assertTrue("tcqr false turns the exit promotion on", Constant.isShowExit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog.findViewById(R.id.common_text);
		ListView lines = dialog.findViewById(R.id.update_list);
		System.out.println(title.getText());
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			System.out.println("  " + lines.getAdapter().getItem(i));
		}
		assertEquals("发现新版本1.1", title.getText().toString());
		assertEquals("修复已知问题", lines.getAdapter().getItem(1));
		// The first AppActivity log line is the switches bundle logged by its handler, so it
		// carries the parsed keys.
		assertTrue(ShadowLog.getLogsForTag("AppActivity").get(0).msg.contains("tcqr=1"));
		assertTrue(dialog.isShowing());
		assertEquals(activity, Constant.currentActivity);
	}

	@Test
	public void paramAnswerThatIsNotJsonChangesNothing() throws Exception {
		TestSupport.start();
		// isShowKey is cleared first, so a parse that succeeded again would show up by setting it
		// back.
		Constant.isShowKey = false;
		ShadowLog.clear();
		Constant.paramUrl = "http://games.example/files/chess.png";
		KWLibrary.getInstance().startNow();
		// The sleep gives background work time to finish before the main looper is drained and the
		// flags are checked.
		Thread.sleep(1500);
		TestSupport.idle();
		assertFalse(Constant.isShowKey);
		assertTrue(ShadowLog.getLogsForTag("AppActivity").isEmpty());
	}
}
