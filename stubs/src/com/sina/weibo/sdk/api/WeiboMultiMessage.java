package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's message with text and image together.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
