package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK's common type of shared content (text, image).
 */
public abstract class BaseMediaObject {
}
