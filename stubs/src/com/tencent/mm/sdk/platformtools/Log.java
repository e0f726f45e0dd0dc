package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the old WeChat SDK's log helper, which the app imports in place of android.util.Log.
 * Writes to the Android log.
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
