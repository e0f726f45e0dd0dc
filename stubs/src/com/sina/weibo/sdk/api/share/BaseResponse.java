package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's answer to a share request. errCode 0 is success,
 * 1 cancelled, 2 failed.
 */
public class BaseResponse {

	public int errCode;
	public String transaction;
}
