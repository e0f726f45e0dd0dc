/*
 * Read-only home-page advertising slot: title, image URL and link target, the same shape as
 * HomePageActivityItem and Ad.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 首页广告位
 */
public class HomePageAdvertisiModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Title;
	private String ImgUrl;
	private String TargetUrl;

	public String getTitle() {
		return Title;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getTargetUrl() {
		return TargetUrl;
	}
}
