package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo share SDK's WeiboAuth: the app key, redirect URL and scope the app
 * passes to the SsoHandler. Nothing is sent anywhere, so none of them is kept.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
