package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's listener for a declined Weibo app download.
 */
public interface IWeiboDownloadListener {

	void onCancel();
}
