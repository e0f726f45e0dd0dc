/*
 * Pairs a selected image's file path, held in a public field, with a bitmap for display that is
 * set and read through accessors.
 */
package com.neusoft.jfsl.localphoto.bean;

import android.graphics.Bitmap;

/**
 * 一张已选图片：原图路径和显示用的图
 */
public class ImageItem {

	public String imagePath;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
