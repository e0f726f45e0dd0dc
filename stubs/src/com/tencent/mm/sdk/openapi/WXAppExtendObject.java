package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's app data content.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
