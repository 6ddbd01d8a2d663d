/*
 * Application subclass that ends the whole process with System.exit(0) in onTerminate.
 */
package com.dorrirex.jinfu;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onTerminate() {
		super.onTerminate();

		/* 程序退出时，退出虚拟机 */
		System.exit(0);
	}
}
