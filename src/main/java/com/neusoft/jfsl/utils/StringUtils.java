/*
 * String checks and parsing helpers. getIntentFromString turns a stored jump target into an
 * Intent: it tries JSON first through JfslJsonUtil, then a web address opened in WebActivity.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.content.Intent;

import com.neusoft.jfsl.activity.AboutMeMainActivity;
import com.neusoft.jfsl.activity.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 不是JSON时返回null */
	public static JSONObject getJsonFromString(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean hasLength(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Unlike hasLength, a string of only whitespace counts as empty: " " gives false here but true
	 * there.
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** IPv4地址 */
	public static boolean isIp(String str) {
		return str != null && str.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	public static boolean isContaisNumeric(String str) {
		return str != null && str.matches(".*\\d.*");
	}

	/** 只保留数字 */
	public static String getNumeric(String str) {
		return str.replaceAll("\\D", "");
	}

	/** 跳转目标转为Intent：JSON串按JfslJsonUtil解析，http(s)地址用WebActivity打开，其他返回null */
	public static Intent getIntentFromString(Context context, String target) {
		// The JSON is parsed from the lowercased text, so its keys and values reach JfslJsonUtil
		// in lower case. The URL branch keeps the original text.
		JSONObject json = target == null ? null : getJsonFromString(target.toLowerCase());
		if (json != null) {
			return JfslJsonUtil.getIntent(context, json);
		}
		if (target == null || !AboutMeMainActivity.isUrl(target)) {
			return null;
		}
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("KEY_URL", target);
		return intent;
	}
}
