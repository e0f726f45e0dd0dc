package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's single-content message.
 */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
