/*
 * Static holder of the offered release's details, read by UpdateDialog; only a force value equal
 * to "true" makes the update mandatory.
 */
package com.lorbetec.kwlibrary.upgrade;

import java.util.ArrayList;
import java.util.List;

public class UPVersion {
	public static int versionCode = 0;
	public static String versionName = "";
	public static String apkName = "";
	public static String apkUrl = "";
	public static String force = "";
	public static List<String> infolis = new ArrayList<String>();
}
