package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Sina Weibo share SDK's factory. The API it makes acts as if a Weibo app that
 * supports multi-content messages were installed. A share request is written to the log instead
 * of being sent, and then answered as shared (errCode 0) through the onResponse of the context the
 * API was made with, when that context implements IWeiboHandler.Response.
 */
public class WeiboShareSDK {

	private static final String TAG = "WeiboStandIn";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {

			public boolean isWeiboAppInstalled() {
				return true;
			}

			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appKey);
				return true;
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			/** Replies never arrive in intents here; they go straight to onResponse. */
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				return false;
			}

			public boolean sendRequest(final BaseRequest request) {
				Log.i(TAG, "would share to Weibo: " + request.getClass().getSimpleName() + " " + request.transaction);
				if (context instanceof IWeiboHandler.Response) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							BaseResponse response = new BaseResponse();
							response.errCode = 0;
							response.transaction = request.transaction;
							((IWeiboHandler.Response) context).onResponse(response);
						}
					});
				}
				return true;
			}
		};
	}
}
