/*
 * Holds process-wide static state shared by the exit and more-game dialogs, the icon adapter and
 * the download service: the host activity and application, the package used for name-based
 * resource lookups, feature flags, dialog themes, the listener and the cached promotion list.
 * Instance and packName must be set before getResId or any dialog runs.
 */
package com.lorbetec.kwlibrary.exit;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;

import com.lorbetec.kwlibrary.KWListener;

import java.util.ArrayList;

public class Constant {

	public final static int DEFAULT_WIDTH = 480;
	public final static int DEFAULT_HEIGHT = 800;
	public final static String CHAR = "UTF-8";
	/**
	 * Built once, when the class loads, from the external storage root plus a fixed folder name.
	 */
	public static final String CATCH_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "com.lorbetec" + "/";
	public static Activity currentActivity = null;
	public static Application Instance = null;
	public static String paramUrl = "";
	public static String packName = "";
	public static String ChannelID = "";
	public static boolean isShowKey = false;// 是否显示下载精灵
	public static boolean isShowNang = false;// 是否显示下载精灵
	public static boolean isShowGoldLess = false;// 金币不足

	public static int isShowStart = 2;// 是否显示启动推广图
	public static boolean isShowIcon = false;// 是否显示关闭推广图标
	public static int isShowEnd = 0;// 是否显示结束推广图片
	public static boolean isShowBuy = false;// 是否显示购买框内推广图标
	public static boolean isShowExit = false;// 是否显示首次退出框推广
	public static boolean isShowFen = false;// 是否有分享有礼
	public static boolean isShowJieRi = false;// 是否有节日推广

	public static int dialogStyle;
	public static int dialogStylemoregame;

	public static KWListener listener = null;
	public static String fakePackName = "";
	public static String fakePackNameUpdate = "";

	/**
	 * Stays null until a dialog's getData fetches it; later dialogs reuse the cached list instead
	 * of fetching again.
	 */
	public static ArrayList<WidgetIcons> icon_list = null;

	// 按名称和类型获取资源 id
	public static int getResId(String key, String type) {
		// The name is looked up in packName's resources, so the result is 0 when no such resource
		// exists; a null Instance throws here.
		Resources resources = Instance.getResources();
		int id = resources.getIdentifier(key, type, packName);
		return id;
	}
}
