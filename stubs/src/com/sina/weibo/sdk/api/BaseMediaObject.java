package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's common type of shared content (text, image).
 */
public abstract class BaseMediaObject {

	/** What the stand-in writes to the log in place of sharing it. */
	public abstract String describe();
}
