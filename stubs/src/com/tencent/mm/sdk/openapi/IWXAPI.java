package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's API, as the app calls it.
 */
public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
