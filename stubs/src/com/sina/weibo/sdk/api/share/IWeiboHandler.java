package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's handler types; the app implements Response.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
