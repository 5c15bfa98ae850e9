/*
 * Process-wide upgrade state: three preference names and six mutable static flags. UpdateDialog
 * opens the UPDATECODE preferences file and writes the skipped version code under the VERSIONCODE
 * key.
 */
package com.lorbetec.kwlibrary.upgrade;

public class DataUpdate {
	public final static String UPDATECODE = "updatecode";//记录是否提示过版本升级
	public final static String VERSIONCODE = "version";//记录版本号
	public final static String SAVECODE = "savecode";//记录是否提示过文件保存失败
	public static boolean UPDATED = true;//最终升级判断
	public static boolean HAS_NEW_VERSION = false;//true表示有新版本，false表示无新版本
	public static boolean HAS_CHECK_FINISH = false;//是否检查升级完毕
	public static boolean UPDATED_STYLE = false;//true表示无弹窗升级，false表示有弹窗升级
	public static boolean UPDATEING = false;//true表示无弹窗下载中，false表示未下载
	public static boolean ASSISTANT_DW = false;//true表示360助手下载，false表示非360助手下载
}
