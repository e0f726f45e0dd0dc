/*
 * Keeps one Weibo OAuth2 access token in a private SharedPreferences file and rebuilds it on read.
 * writeAccessToken and readAccessToken share the file name and the keys "access_token" and
 * "expires_in", so a change to either must be made in both.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存和读取新浪微博授权Token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously, so a readAccessToken right after this sees the new values.
		editor.commit();
	}

	/** 没有保存过时返回的Token无效(isSessionValid为false) */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}
}
