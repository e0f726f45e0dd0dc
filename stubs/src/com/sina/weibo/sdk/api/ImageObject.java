package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo share SDK's image content. Nothing is shared, so the bitmap the app
 * sets is not kept.
 */
public class ImageObject extends BaseMediaObject {

	public void setImageObject(Bitmap bitmap) {
	}
}
