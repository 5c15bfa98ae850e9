/*
 * Static helpers for game promotion: fetching the promoted games list from the server as
 * WidgetIcons, testing for a network and for an installed package, and loading an icon off the
 * main thread. The methods share no state; setImg hands its result back through ImageCallback on
 * the main looper.
 */
package com.lorbetec.kwlibrary.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.lorbetec.kwlibrary.upgrade.JsonHelper;
import com.lorbetec.kwlibrary.upgrade.UpdateUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SpreadUtils {

	private static final String APK_INFO_URL = "http://games.example/interface/get.games.list.php?apk=";

	public static boolean UPDATED_STYLE = false;//true表示已开始推广下载

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, View view);
	}

	// 从服务器获取推广游戏列表，失败时返回空列表
	public static ArrayList<WidgetIcons> getAPKInfo() {
		ArrayList<WidgetIcons> list = null;
		try {
			String json = UpdateUtils.doPost(APK_INFO_URL + Constant.fakePackName + "&c=" + Constant.ChannelID, null);
			list = JsonHelper.fromJson(json, new TypeToken<ArrayList<WidgetIcons>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<WidgetIcons>() : list;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 判断应用是否已安装
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// getPackageInfo throws when the package is not installed, and the catch turns that
			// into false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	// 在后台线程加载图片，在主线程回调
	public static void setImg(final String url, final ImageView view, final ImageCallback callback) {
		// The handler is bound to the main looper, so imageLoaded runs on the UI thread even
		// though each call downloads on its own new thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode to a bitmap gets no callback at all.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(bitmap, view);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
