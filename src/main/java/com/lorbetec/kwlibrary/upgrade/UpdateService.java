/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. onStartCommand reads the URL, file name and version name from the intent,
 * registers one broadcast receiver per service instance, and enqueues the request. The receiver
 * reacts to completion and notification clicks until onDestroy unregisters it. With external
 * storage mounted the file goes to Downloads/i3game, replacing any earlier copy of the same name.
 */
package com.lorbetec.kwlibrary.upgrade;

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

import com.lorbetec.kwlibrary.exit.Constant;

import java.io.File;

public class UpdateService extends Service {
	
	private DownloadManager dm;
	private String apkUrl,verName,apkName;
	private String packgeName;
	public int pos;
	private BroadcastReceiver receiver;
	private static final String TAG = "NewDownLoadService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "service-onStart");
		// A null intent, as on a sticky restart, leaves the fields as they were; the download then
		// runs only if apkUrl is non-empty.
		pos = -1;
		if(intent != null){
			apkUrl = intent.getStringExtra("apkUrl");
			apkName = intent.getStringExtra("apkName");
			verName = intent.getStringExtra("verName");
			Constant.Instance = this.getApplication();
			Constant.packName = Constant.Instance.getPackageName();
		}
		if(receiver == null){
			createReceiver();
		}
		// Any failure while building or enqueuing the request is only printed, and the service
		// still returns START_STICKY.
		try {
			if(!TextUtils.isEmpty(apkUrl)){
				downLoadFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}
	
	private void createReceiver(){
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				//如果下载完成，跳转到新版本安装界面
				if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					// The broadcast's download id selects the finished row; a missing extra yields
					// 0, which normally matches no row.
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
					query.setFilterById(id);
					Cursor cursor = downloadManager.query(query);
					if(cursor.moveToFirst()){
						String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在    
						// Installs only when the stored path contains "com.lorbetec" or external
						// storage is not mounted; for example, with storage mounted,
						// Download/i3game/x.apk is not installed unless its path holds that text.
						if(filename != null && (-1 != filename.indexOf("com.lorbetec")||!sdCardExist)){//文件名含com.i3game或无sd卡时才安装
							Log.e(TAG, "下载完成" + filename);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
							UpdateService.this.startActivity(i);
						}
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())){//通知栏点击事件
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
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private void downLoadFile(){
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI 
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setMimeType("application/vnd.android.package-archive");
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		Log.e(TAG, "downLoadFile");
		if(sdCardExist){
			Log.e(TAG, "sdCardExist");
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/i3game");
			if(!file.exists()){
				file.mkdirs();
			}
			String dirUrl = file.getPath();
			Log.e(TAG, dirUrl);
			File f = new File(dirUrl,apkName);
			// An existing file is deleted first because DownloadManager would otherwise save the
			// new download under a changed name.
			if(f.exists()){
				Log.e(TAG, "delete file");
				f.delete();
			}
			// Without mounted storage no destination is set, so DownloadManager uses its own
			// default location.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "i3game/" + apkName);
		}
		
		// The notification title joins the app_name string, verName and a downloading note; the id
		// returned by enqueue is not kept.
		String notimsg = Constant.Instance.getResources().getString(Constant.getResId("app_name", "string")) + verName + "正在下载更新";
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle(notimsg);
		dm.enqueue(request);
	}
}
