/*
 * One picture URL that can be set as well as read; HelpDetailPageAdapter loads each page's image
 * from getUrl.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 求助的一张图片
 */
public class HelpMePicList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Url;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
