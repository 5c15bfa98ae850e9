/*
 * Serializable record for one promoted app: its icon name and image URL, the package used to check
 * whether it is installed, the download source, and a flag that marks a download already in
 * progress.
 */
package com.lorbetec.kwlibrary.exit;

import java.io.Serializable;

public class WidgetIcons implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The adapter sets this to true when it starts a download, so later taps on the same item show
	 * a wait message instead of downloading again.
	 */
	private boolean isDownLoad = false;

	public boolean isDownLoad() {
		return isDownLoad;
	}

	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	private String iconName;
	private String iconUrl;

	/**
	 * The adapter uses packgeName to check installation and launch the app, and sends downName to
	 * DownLoadService as the "apkUrl" extra.
	 */
	private String packgeName;
	private String luncherActivity;
	private String downName;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackgeName() {
		return packgeName;
	}

	public void setPackgeName(String packgeName) {
		this.packgeName = packgeName;
	}

	public String getLuncherActivity() {
		return luncherActivity;
	}

	public void setLuncherActivity(String luncherActivity) {
		this.luncherActivity = luncherActivity;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getDownName() {
		return downName;
	}

	public void setDownName(String downName) {
		this.downName = downName;
	}
}
