/*
 * Shares text, app info or web pages to WeChat chats or the timeline through one static IWXAPI
 * handle. The handle is created and registered by regToWX, or lazily by
 * isWXAppInstalledAndSupported. Until then every share method returns false without sending. Each
 * request is stamped with the current time in milliseconds as its transaction. Each share method
 * returns the result of sendReq. Optional thumbnails are encoded as PNG bytes.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class ShareUtils {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final int WX_FRIEND = 0;
	public static final int WX_CIRCLE_OF_FRIENDS = 1;
	
	/**
	 * Shared by all share methods. It stays null until registration, and null makes them return
	 * false.
	 */
	private static IWXAPI mWxApi = null;
	
	/**
	 * Stored and returned as is; nothing in this class reads it.
	 */
	private static int mSsoHandlerFlag = 0;

	public static int getSsoHandlerFlag() {
		return mSsoHandlerFlag;
	}

	public static void setSsoHandlerFlag(int ssoHandlerFlag) {
		ShareUtils.mSsoHandlerFlag = ssoHandlerFlag;
	}

	public static boolean isWXAppInstalledAndSupported(Context context) {
		boolean regWeixinSuccess = true;
		// Registration happens only when the handle is still null. Otherwise regWeixinSuccess
		// stays true, so the result depends on the install and API-support checks alone.
		if (mWxApi == null)
			regWeixinSuccess = regToWX(context);
		return mWxApi.isWXAppInstalled()
				&& mWxApi.isWXAppSupportAPI() && regWeixinSuccess;
	}

	public static boolean regToWX(Context context) {		
		mWxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID,
				false);
		// 将应用的 APPID 注册到微信
		return mWxApi.registerApp(WX_APP_ID);
	}

	public static boolean shareTextToWX(String text) {
		if (mWxApi == null)
			return false;
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends to a chat. shareTextToWXFriends uses WXSceneTimeline for the
		// timeline instead.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		return mWxApi.sendReq(req);
	}

	public static boolean shareTextToWXFriends(String text) {
		if (mWxApi == null)
			return false;
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		return mWxApi.sendReq(req);
	}

	public static boolean shareAppInfoToWX(String title, String content,
			String url, Bitmap bmp, int type, int targetType, String targetId) {
		if (mWxApi == null)
			return false;
		
		WXAppExtendObject appExtendObject = new WXAppExtendObject();
		String tarType = String.valueOf(targetType);
		
		// The target is packed as "type,id". For example, targetType 3 and targetId "42" give
		// "3,42".
		appExtendObject.extInfo = tarType + "," + targetId;
		
		
		WXMediaMessage mediaMessage = new WXMediaMessage(appExtendObject);
		mediaMessage.title = title;
		mediaMessage.description = content;
		if (bmp != null)
			mediaMessage.thumbData = Bitmap2Bytes(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;

		// WX_FRIEND maps to a chat and WX_CIRCLE_OF_FRIENDS to the timeline. Any other type leaves
		// req.scene as the Req constructor set it.
		if (type == WX_FRIEND)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if (type == WX_CIRCLE_OF_FRIENDS)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

		return mWxApi.sendReq(req);
	}

	public static boolean shareWebInfoToWX(String title, String content,
			String url, Bitmap bmp, int type) {
		if (mWxApi == null)
			return false;
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
		mediaMessage.title = title;
		mediaMessage.description = content;	
		if (bmp != null)
			mediaMessage.thumbData = Bitmap2Bytes(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;

		if (type == WX_FRIEND)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if (type == WX_CIRCLE_OF_FRIENDS)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

		return mWxApi.sendReq(req);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
