package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo share SDK's WeiboException: the error the app's auth listener
 * receives. Only what the app uses.
 */
public class WeiboException extends RuntimeException {
}
