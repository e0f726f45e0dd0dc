/*
 * Write-only description of an uploaded voice clip with text, hash, storage key, content type and
 * size, all strings; a setter that is never called leaves its field null.
 */
package com.neusoft.jfsl.api.model;

/**
 * 已上传到七牛的一条语音
 */
public class DeliverVoiceList {
	private String Desc;
	private String Hash;
	private String Key;
	private String MimeType;
	private String Size;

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

	public void setSize(String size) {
		Size = size;
	}
}
