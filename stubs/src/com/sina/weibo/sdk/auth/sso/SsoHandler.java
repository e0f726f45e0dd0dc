package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo share SDK's single-sign-on handler. It acts as if the installed
 * Weibo app authorized at once: authorize() answers the app's listener with a one-day token
 * named "stand-in". No Weibo app or server is involved.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Log.i("WeiboStandIn", "authorize");
		Bundle values = new Bundle();
		values.putString("access_token", "stand-in");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** The answer was already given in authorize(), so there is nothing left to deliver. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
