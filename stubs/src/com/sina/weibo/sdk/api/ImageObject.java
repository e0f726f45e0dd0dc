package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo share SDK's image content; keeps the bitmap the app sets.
 */
public class ImageObject extends BaseMediaObject {

	private Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String describe() {
		return bitmap == null ? "image: none" : "image: " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
