/*
 * Keeps the running Application in a static field from onCreate on; getInstance returns null
 * before that.
 */
package org.cocos2dx.cpp;

import android.app.Application;

public class MyApplication extends Application {

	private static MyApplication instance = null;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
