/*
 * Downloads a promoted APK with the system DownloadManager and opens the package installer when
 * the download finishes. Each start command reads the URL, title and package name from the intent
 * and enqueues one request. A single receiver, registered on the first start and removed in
 * onDestroy, watches for completion. The service also fills Constant.Instance and
 * Constant.packName from its own application.
 */
package com.lorbetec.kwlibrary.exit;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownLoadService extends Service {

	private static final String TAG = "NewDownLoadService";
	private DownloadManager dm;
	private String apkUrl;
	private String apkName;
	private String packgeName;
	private BroadcastReceiver receiver;

	/**
	 * Index of the tapped list entry from the "pos" extra; -1 when the service is started with a
	 * null intent.
	 */
	public int pos;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e(TAG, "service-onStart");

		pos = -1;
		// A sticky restart delivers a null intent; the extras are then skipped, and the isEmpty
		// check below stops the download when no URL is set.
		if (intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			apkName = intent.getStringExtra("apkName");
			packgeName = intent.getStringExtra("packgeName");
			Constant.Instance = this.getApplication();
			Constant.packName = Constant.Instance.getPackageName();
			pos = intent.getIntExtra("pos", 0);
		}
		// Registering only once keeps repeated start commands from stacking receivers that would
		// each open the installer.
		if (receiver == null) {
			createReceiver();
		}
		try {
			if (!TextUtils.isEmpty(apkUrl)) {
				downLoadFile();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which registers
		// the receiver again.
		return START_STICKY;
	}

	private void createReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
					DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					// The broadcast carries only the download id, so the row is queried to learn
					// the local file path; 0 is used when the extra is missing.
					long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					query.setFilterById(downId);
					Cursor c = dManager.query(query);
					if (c.moveToFirst()) {
						String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						// The installer opens only when the saved path contains the fixed marker
						// string, or when external storage is not mounted; any other completion is
						// ignored.
						if (filename != null && (-1 != filename.indexOf("com.lorbetec") || !sdCardExist)) {
							Log.e(TAG, "下载完成" + filename);
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
							startActivity(install);
						}
					}
					// Closed whether or not a row matched the id.
					c.close();
				} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
					Log.e(TAG, "点击事件");
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}


	private void downLoadFile() {
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setMimeType("application/vnd.android.package-archive");
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		Log.e(TAG, "downLoadFile");
		// With storage mounted the APK goes into a fixed subfolder of public Downloads, named
		// after the package; without it no destination is set and DownloadManager picks its
		// default location.
		if (sdCardExist) {
			Log.e(TAG, "sdCardExist");
			File f = Environment.getExternalStoragePublicDirectory("Download/i3game");
			if (!f.exists()) {
				f.mkdirs();
			}
			String path = f.getPath();
			Log.e(TAG, path);
			File file = new File(path, packgeName + ".apk");
			// An older file with the same name is removed first, so the new download can be
			// written under that exact name.
			if (file.exists()) {
				Log.e(TAG, "delete file");
				file.delete();
			}
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "i3game/" + packgeName + ".apk");
		}
		// The notification stays visible after completion and is titled with the app name from the
		// intent.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(apkName);
		dm.enqueue(request);
	}

}
