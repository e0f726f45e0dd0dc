/*
 * Write-only description of an uploaded picture: text, hash, storage key, content type, height and
 * width. Every field, the dimensions included, is a string, so numbers are converted before being
 * set, and any setter left uncalled leaves null.
 */
package com.neusoft.jfsl.api.model;

/**
 * 已上传到七牛的一张图片
 */
public class DeliverPicList {
	private String Desc;
	private String Hash;
	private String Key;
	private String MimeType;
	private String PicHeight;
	private String PicWidth;

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setHash(String hash) {
		Hash = hash;
	}

	public void setKey(String key) {
		Key = key;
	}

	public void setMimeType(String mimeType) {
		MimeType = mimeType;
	}

	public void setPicHeight(String picHeight) {
		PicHeight = picHeight;
	}

	public void setPicWidth(String picWidth) {
		PicWidth = picWidth;
	}
}
