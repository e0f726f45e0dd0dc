package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Sina Weibo share SDK's request that shares one piece of content.
 */
public class SendMessageToWeiboRequest extends BaseRequest {

	public WeiboMessage message;
}
