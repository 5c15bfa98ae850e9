/*
 * Scales a design y value by the ratio of the screen's long side to Constant.DEFAULT_HEIGHT,
 * measured once on first use.
 */
package com.lorbetec.kwlibrary.exit;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales values of the vertical 480x800 design (Constant.DEFAULT_WIDTH/HEIGHT) to the screen.
 */
public class MultiScreenTool {

	private static MultiScreenTool vertical = null;
	private final int screenHeight;

	private MultiScreenTool(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public static MultiScreenTool singleTonVertical() {
		if (vertical == null) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			vertical = new MultiScreenTool(Math.max(dm.widthPixels, dm.heightPixels));
		}
		return vertical;
	}

	// 设计稿中的纵坐标换算成屏幕像素，不考虑密度
	public int adjustYIgnoreDensity(int y) {
		// Multiplies before dividing so only the final fraction is lost; with a long side twice
		// DEFAULT_HEIGHT, 180 becomes 360.
		return y * screenHeight / Constant.DEFAULT_HEIGHT;
	}
}
