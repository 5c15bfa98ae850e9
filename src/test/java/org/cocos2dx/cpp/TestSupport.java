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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as Android does and waits on the work it hands to other threads. */
final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Clears what the library keeps in statics, which outlive one test in the sandbox, and mounts
	 * external storage as on a phone.
	 */
	static void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& Constant.icon_list != null && !Constant.icon_list.isEmpty());
		return activity;
	}

	/**
	 * Runs the service that the app last asked to start, as Android would, and returns the one
	 * download it hands to DownloadManager.
	 */
	static ShadowDownloadManager.ShadowRequest runStartedDownload(Class<? extends Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		return shadowOf(shadowOf(dm).getRequest(0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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
