package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo share SDK's WeiboAuth: holds the app key, redirect URL and scope
 * the app passes. Nothing is sent anywhere.
 */
public class WeiboAuth {

	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
