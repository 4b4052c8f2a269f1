/*
 * Gate over android.util.Log: a message is written only when its level is at or above the level
 * field.
 */
package com.lormebex.sdk.util;

import android.util.Log;

public class GumpLog {
	public static final int DEBUG_LEVEL = Log.DEBUG;
	public static final int RELEASE_LEVEL = Log.ERROR;
	//低于level的日志不输出
	public static int level = RELEASE_LEVEL;

	public static void log(String tag, String msg) {
		// log writes at INFO, so RELEASE_LEVEL hides it and DEBUG_LEVEL shows it.
		if (level <= Log.INFO) Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (level <= Log.DEBUG) Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (level <= Log.ERROR) Log.e(tag, msg);
	}
}
