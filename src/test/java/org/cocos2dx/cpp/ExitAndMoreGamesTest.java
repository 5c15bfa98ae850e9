/*
 * Exercises the exit and more-games dialogs that the library shows over the game. It covers Back
 * with and without a network, the result each exit button reports to a KWListener, and the
 * immediate OK when the promotion is off. It also covers the more-games list and its close message
 * to AppActivity, tapping a game to download it once or to launch it when installed, and a toast
 * sent from a non-UI thread. Each test begins with TestSupport.start, which resets the library
 * statics.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.KWLibrary;
import com.lorbetec.kwlibrary.KWListener;
import com.lorbetec.kwlibrary.exit.Constant;
import com.lorbetec.kwlibrary.exit.DownLoadService;
import com.lorbetec.kwlibrary.exit.ExitDialog;
import com.lorbetec.kwlibrary.exit.MoreGameDialog;
import com.lorbetec.kwlibrary.exit.MultiScreenTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitAndMoreGamesTest {

	/**
	 * Records the result code of each listener call, in order.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final KWListener listener = new KWListener() {
		@Override
		public void onResult(int what) {
			results.add(what);
		}
	};

	private static Dialog pressBack(AppActivity activity) {
		// Back goes through dispatchKeyEvent so that AppActivity.onKeyDown handles it as on a
		// device, then the looper is drained so the dialog is shown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog startAndOpenMoreGames() {
		TestSupport.start();
		KWLibrary.getInstance().showMoreGame();
		TestSupport.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static View item(Dialog dialog, int grid, int position) {
		GridView gridView = dialog.findViewById(grid);
		// Builds the cell view from the adapter instead of looking it up among the grid's
		// children.
		return gridView.getAdapter().getView(position, null, gridView);
	}

	/** Back opens the large exit dialog with the promoted games; 确定 ends the game. */
	@Test
	public void backOpensExitDialogWithGamesAndConfirmExits() {
		AppActivity activity = TestSupport.start();
		Dialog dialog = pressBack(activity);
		assertTrue(dialog instanceof ExitDialog);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_exit_body).getVisibility());
		GridView grid = dialog.findViewById(R.id.gameList);
		assertEquals(3, grid.getAdapter().getCount());
		View first = item(dialog, R.id.gameList, 0);
		assertEquals("象棋大师", ((TextView) first.findViewById(R.id.wgi_text)).getText().toString());
		ImageView icon = first.findViewById(R.id.wgi_image);
		// The icon loads on another thread, so the test waits until a bitmap drawable appears.
		TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(activity.isFinishing());
		// Confirm both finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void withoutNetworkTheSmallDialogShows() {
		AppActivity activity = TestSupport.start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the exit dialog takes its small form: body gone, height of 180
		// design units scaled by MultiScreenTool, and the exit_bg2 background.
		shadowOf(cm).setActiveNetworkInfo(null);
		Dialog dialog = pressBack(activity);
		assertEquals(View.GONE, dialog.findViewById(R.id.ly_exit_body).getVisibility());
		assertEquals(MultiScreenTool.singleTonVertical().adjustYIgnoreDensity(180),
				dialog.findViewById(R.id.layout_main).getLayoutParams().height);
		assertEquals(R.drawable.exit_bg2, shadowOf(dialog.findViewById(R.id.exit_back).getBackground()).getCreatedFromResId());
	}

	@Test
	public void listenerGetsEachButtonsResult() {
		TestSupport.start();
		int[] buttons = {R.id.btn_confirm, R.id.btn_back, R.id.btn_close};
		for (int button : buttons) {
			// A fresh dialog is opened for each button because each click closes it.
			KWLibrary.getInstance().showExitDialog(listener);
			TestSupport.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			TestSupport.idle();
			assertFalse(dialog.isShowing());
		}
		// Confirm, back and close map to OK, CANCEL and CLOSE, in that order.
		assertEquals(List.of(KWListener.MODAL_OK, KWListener.MODAL_CANCEL, KWListener.MODAL_CLOSE), results);
	}

	@Test
	public void listenerGetsOkAtOnceWhenThePromotionIsOff() {
		TestSupport.start();
		Dialog before = ShadowDialog.getLatestDialog();
		// With the promotion off no dialog opens: the listener gets OK at once, and the latest
		// dialog is still the one from start-up.
		Constant.isShowExit = false;
		KWLibrary.getInstance().showExitDialog(listener);
		TestSupport.idle();
		assertEquals(List.of(KWListener.MODAL_OK), results);
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	/** More games opens at the left, one row a game; closing tells AppActivity. */
	@Test
	public void moreGamesListsGamesAndTellsTheGameWhenClosed() {
		Dialog dialog = startAndOpenMoreGames();
		assertTrue(dialog instanceof MoreGameDialog);
		assertEquals(Gravity.LEFT, dialog.getWindow().getAttributes().gravity);
		float density = dialog.getContext().getResources().getDisplayMetrics().density;
		// Three rows of 68 dp plus 6 dp, scaled by density; at density 1.5 that is (204 + 6) * 1.5
		// = 315 pixels.
		assertEquals((int) ((3 * 68 + 6) * density), dialog.findViewById(R.id.layout_main_moreGame).getLayoutParams().height);
		View row = item(dialog, R.id.gameList_moreGame, 2);
		assertEquals("五子棋", ((TextView) row.findViewById(R.id.moregame_wgi_text)).getText().toString());

		ShadowLog.clear();
		// The log is cleared so that the first AppActivity line must be the handler's message for
		// MSG_MORE_GAME_DISMISS.
		dialog.findViewById(R.id.btn_close_moreGame).performClick();
		TestSupport.idle();
		assertFalse(dialog.isShowing());
		assertEquals("more games closed", ShadowLog.getLogsForTag("AppActivity").get(0).msg);
	}

	@Test
	public void tappingAGameDownloadsItOnceOrStartsItWhenInstalled() {
		Dialog dialog = startAndOpenMoreGames();
		Application app = RuntimeEnvironment.getApplication();

		View chess = item(dialog, R.id.gameList_moreGame, 0).findViewById(R.id.moregame_wgi_image);
		// The first tap on an uninstalled game shows a toast and starts DownLoadService, which
		// queues one DownloadManager request for the game's package under Download/i3game.
		chess.performClick();
		assertEquals("正在下载-象棋大师", ShadowToast.getTextOfLatestToast());
		ShadowDownloadManager.ShadowRequest request = TestSupport.runStartedDownload(DownLoadService.class);
		assertEquals("http://games.example/files/com.example.chess.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("Download/i3game/com.example.chess.apk"));
		assertEquals("象棋大师", request.getTitle());

		// A second tap on the same game while it downloads only shows a toast and starts no
		// service.
		chess.performClick();
		assertEquals("下载中请稍后", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		item(dialog, R.id.gameList_moreGame, 2).findViewById(R.id.moregame_wgi_image).performClick();
		// Another game restarts the service, which must still hold one download-complete receiver,
		// not two.
		assertEquals("五子棋", TestSupport.runStartedDownload(DownLoadService.class).getTitle());
		assertEquals("the restarted service keeps one receiver", 1, TestSupport.downloadReceivers());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.mahjong";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Installing the package and registering its launcher activity makes a tap start that
		// activity instead of a download.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mahjong");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.mahjong";
		info.activityInfo.name = "com.example.mahjong.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
		// A new ExitDialog is opened directly so the installed game can be reached at position one
		// of its grid.
		ExitDialog exit = new ExitDialog();
		exit.show();
		TestSupport.idle();
		item(exit, R.id.gameList, 1).findViewById(R.id.wgi_image).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(new ComponentName("com.example.mahjong", "com.example.mahjong.Main"), next.getComponent());
	}

	/** The game's toast shows centred, sent from its own thread. */
	@Test
	public void toastFromAnyThread() throws Exception {
		TestSupport.start();
		// showToast runs on a plain thread; the toast appears, centred, once the main looper is
		// drained.
		Thread game = new Thread(() -> KWLibrary.getInstance().showToast("金币不足"));
		game.start();
		game.join();
		TestSupport.idle();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}
}
