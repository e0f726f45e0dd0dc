package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old WeChat SDK's factory. The API it makes acts as if WeChat were installed:
 * registration succeeds, and a share request is written to the log instead of being sent and
 * reported as sent (sendReq returns true). The app registers no WeChat reply handler, so no
 * further answer is given.
 */
public class WXAPIFactory {

	private static final String TAG = "WeChatStandIn";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "would share to WeChat scene " + req.scene + ": " + req.message.title + " / "
						+ req.message.description);
				return true;
			}
		};
	}
}
