package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's common type of share requests.
 */
public abstract class BaseRequest {

	public String transaction;
}
