package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorbetec.kwlibrary.exit.Constant;
import com.lorbetec.kwlibrary.upgrade.DataUpdate;
import com.lorbetec.kwlibrary.upgrade.UPVersion;
import com.lorbetec.kwlibrary.upgrade.UpdateDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as Android does and waits on the work it hands to other threads. */
final class TestSupport {

	/** The download service that runStartedDownload last created. */
	static ServiceController<? extends Service> service;

	private TestSupport() {
	}

	/**
	 * Clears what the library keeps in statics, which outlive one test in the sandbox, and mounts
	 * external storage as on a phone.
	 */
	static void reset() {
		// Downloads are saved to external storage, which is mounted here as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = null;
		// Cleared so the next fetch has to fill the list; isShowExit false lets the switches turn
		// it on.
		Constant.icon_list = null;
		Constant.listener = null;
		Constant.isShowExit = false;
		DataUpdate.HAS_CHECK_FINISH = false;
		DataUpdate.HAS_NEW_VERSION = false;
		DataUpdate.UPDATEING = false;
		UPVersion.versionCode = 0;
		UPVersion.versionName = "";
		UPVersion.apkName = "";
		UPVersion.apkUrl = "";
		UPVersion.force = "";
		UPVersion.infolis = new ArrayList<String>();
	}

	/**
	 * Launches AppActivity and waits for what its start brings: the switches, the promoted games
	 * and the update dialog for the stub's version 2.
	 */
	static AppActivity start() {
		reset();
		// setup runs create, start and resume, which starts the switches fetch.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The dialog and the games list arrive from different threads, so the start counts as done
		// only when both are there.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& Constant.icon_list != null && !Constant.icon_list.isEmpty());
		return activity;
	}

	/**
	 * Runs the service that the app last asked to start, as Android would: the stop that the app
	 * asks for first ends the running one. Returns the one download it hands to DownloadManager.
	 */
	static ShadowDownloadManager.ShadowRequest runStartedDownload(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails here if the app started a different service.
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Reading the stop consumes it; the previous service is destroyed as the system would, so
		// receiver counts reflect one running service.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
		}
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		int before = shadowOf(dm).getRequestCount();
		// Flags 0, start id 1.
		service = Robolectric.buildService(type, started).create().startCommand(0, 1);
		// Exactly one new request must be handed over; it is returned by its index.
		assertEquals(before + 1, shadowOf(dm).getRequestCount());
		return shadowOf(shadowOf(dm).getRequest(before));
	}

	/** How many receivers wait for a finished download. */
	static int downloadReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers for finished downloads are counted.
			if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				count++;
			}
		}
		return count;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper every 20 ms, so work posted from other threads can finish, for at most
	 * 15 s, and once more after the condition holds.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}
}
