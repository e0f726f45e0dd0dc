/*
 * Reads and writes string values in one private preferences file named "jfsl", which every caller
 * shares. saveToFile uses commit, so the value is on disk before it returns and a following read
 * sees it.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;

/**
 * 应用配置的读写（SharedPreferences）
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "jfsl";

	/** 未保存过的key返回"" */
	public static String getFromFile(Context context, String key) {
		return getFromFileByDefault(context, key, "");
	}

	public static String getFromFileByDefault(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void saveToFile(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
