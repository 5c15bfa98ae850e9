/*
 * Exercises the library's update flow, from the offer dialog to the downloaded package. Each test
 * starts the app, which leaves the update dialog for version 1.1 showing. The tests then drive its
 * buttons, the automatic and manual checks and forced mode. They also cover the
 * progress-notification download in UpdateUtils and the smaller helpers: install intents, the
 * browser view and gzip round trips.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.KWLibrary;
import com.lorbetec.kwlibrary.upgrade.DataUpdate;
import com.lorbetec.kwlibrary.upgrade.UPVersion;
import com.lorbetec.kwlibrary.upgrade.UpdateDialog;
import com.lorbetec.kwlibrary.upgrade.UpdateService;
import com.lorbetec.kwlibrary.upgrade.UpdateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final String APK = "com.lorbetec.hlddz.uc_1.1.apk";
	private static final String FILES = "http://games.example/files/";
	private static final String GAME = "com.example.chess.apk";

	private static Dialog manualCheck() {
		// The current dialog is captured first, so the wait ends only when a newer one appears.
		Dialog before = ShadowDialog.getLatestDialog();
		KWLibrary.getInstance().CheckNewVersion(true);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private static boolean back(Dialog dialog) {
		// Back is sent to the dialog itself, and the result tells whether the dialog stayed open.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
		return dialog.isShowing();
	}

	/** 现在更新 on the offered update hands its package to the download manager. */
	@Test
	public void updateNowDownloadsThePackage() {
		TestSupport.start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.update_btn).performClick();
		// Update closes the optional dialog and starts UpdateService, which queues the package
		// under Download/i3game with a title built from the game name and the version.
		assertFalse(dialog.isShowing());
		ShadowDownloadManager.ShadowRequest request = TestSupport.runStartedDownload(UpdateService.class);
		assertEquals(FILES + APK, request.getUri().toString());
		assertEquals("纸牌游戏1.1正在下载更新", request.getTitle());
		assertTrue(request.getDestination().getPath().endsWith("Download/i3game/" + APK));
		// A second start command must not register a second completion receiver, and destroying
		// the service must unregister it.
		TestSupport.service.startCommand(0, 2);
		assertEquals("a second start keeps one receiver", 1, TestSupport.downloadReceivers());
		TestSupport.service.destroy();
		assertEquals(0, TestSupport.downloadReceivers());
	}

	@Test
	public void noMoreTipsQuietsTheAutomaticCheckOnly() throws Exception {
		TestSupport.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.no_moretips_btn).performClick();
		int shown = ShadowDialog.getShownDialogs().size();
		// After no-more-tips, the automatic check runs again with UPDATED cleared, so the wait
		// knows when it has finished.
		DataUpdate.UPDATED = false;
		KWLibrary.getInstance().CheckNewVersion(false);
		TestSupport.waitFor(() -> DataUpdate.UPDATED);
		Thread.sleep(300); // the quiet tip check runs on its own thread
		Dialog manual = manualCheck();
		assertTrue(manual instanceof UpdateDialog);
		// Exactly one more shown dialog proves the automatic check opened none.
		assertEquals("only the manual check opens one", shown + 1, ShadowDialog.getShownDialogs().size());
		manual.findViewById(R.id.no_update_btn).performClick();
		assertFalse(manual.isShowing());
	}

	@Test
	public void forcedUpdateKeepsTheDialogOpen() {
		TestSupport.start();
		Dialog optional = ShadowDialog.getLatestDialog();
		assertFalse("Back closes an optional update", back(optional));
		// With force set, the next dialog hides both dismiss buttons, ignores Back, and stays open
		// after update with a downloading toast.
		UPVersion.force = "true";
		Dialog forced = manualCheck();
		assertEquals(View.GONE, forced.findViewById(R.id.no_moretips_btn).getVisibility());
		assertEquals(View.GONE, forced.findViewById(R.id.no_update_btn).getVisibility());
		assertTrue(back(forced));
		forced.findViewById(R.id.update_btn).performClick();
		assertTrue(forced.isShowing());
		assertEquals("正在下载更新包...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualCheckSaysWhenLatestOrAlreadyChecking() {
		TestSupport.start();
		// With versionCode at 1, two quick manual checks give exactly two toasts, the
		// latest-version notice and the already-checking notice, and HAS_CHECK_FINISH stays false.
		UPVersion.versionCode = 1;
		KWLibrary.getInstance().CheckNewVersion(true);
		KWLibrary.getInstance().CheckNewVersion(true);
		TestSupport.waitFor(() -> ShadowToast.showedToast("当前的版本已是最新版本！"));
		assertTrue(ShadowToast.showedToast("正在检测中，请稍后！"));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(DataUpdate.HAS_CHECK_FINISH);
	}

	/** downApk saves the file with a progress notification that ends offering the install. */
	@Test
	public void downApkSavesWithProgressNotificationThenOffersInstall() throws Exception {
		TestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		List<Message> messages = new ArrayList<Message>();
		// Copies each message, because the looper recycles the original once handleMessage
		// returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		UpdateUtils.downApk(app, "纸牌游戏", FILES, GAME, handler);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Completion shows as the notification keyed by the file name's hash gaining
		// FLAG_AUTO_CANCEL.
		TestSupport.waitFor(() -> {
			Notification n = shadowOf(nm).getNotification(GAME.hashCode());
			return n != null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
		});
		Notification done = shadowOf(nm).getNotification(GAME.hashCode());
		assertEquals(R.layout.download_notify, done.contentView.getLayoutId());
		// Message code 1 carries the saved path under APKpath, and the file must match the copy
		// under stubs/data/files byte for byte.
		assertEquals(1, messages.get(0).what);
		File file = new File(messages.get(0).getData().getString("APKpath"));
		assertEquals("saved under its own name", GAME, file.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/" + GAME).toPath()), Files.readAllBytes(file.toPath()));
		// Tapping the finished notification offers to install the saved file as an Android
		// package.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// ASSISTANT_DW is cleared so the test can see downApkAssistant set it.
		DataUpdate.ASSISTANT_DW = false;
		UpdateUtils.downApkAssistant(app, "纸牌游戏", FILES, "com.example.gomoku.apk", handler);
		TestSupport.waitFor(() -> messages.size() == 2);
		assertTrue(DataUpdate.ASSISTANT_DW);
		assertEquals("com.example.gomoku.apk", new File(messages.get(1).getData().getString("APKpath")).getName());
	}

	/** The other helpers: install intents, the browser on the update's address, gzip. */
	@Test
	public void otherUpdateHelpers() throws Exception {
		AppActivity activity = TestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		// getDataSource fetches the package and starts an install view intent on the saved file.
		UpdateUtils.getDataSource(app, FILES + APK);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in update package 1.1\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		File file = new File(app.getFilesDir(), APK);
		assertEquals(Uri.fromFile(file), UpdateUtils.installnewApk(app, file).getData());
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());

		// downLoadNewVesionWeb opens the update package address in a browser view intent.
		UpdateUtils.downLoadNewVesionWeb(activity);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(FILES + APK), web.getData());

		String text = "更新内容 version 1.1";
		assertEquals(text, UpdateUtils.uncompress(UpdateUtils.compress(text)));
		// Text that is not gzip comes back unchanged from uncompress.
		assertEquals("not gzip", UpdateUtils.uncompress("not gzip"));
	}
}
