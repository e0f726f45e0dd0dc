package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo share SDK's WeiboShareException, which checkEnvironment may throw.
 */
public class WeiboShareException extends WeiboException {
}
