/*
 * Read-only featured home-page item with a title, an image URL, a link target and two times. Both
 * times are strings, so each must be parsed to a number before any countdown is worked out.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 首页精选项; CurrentTime:服务器当前时间 DeadLine:截止时间(秒)
 */
public class HomePageCollItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Title;
	private String ImgUrl;
	private String TargetUrl;
	private String CurrentTime;
	private String DeadLine;

	public String getTitle() {
		return Title;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getTargetUrl() {
		return TargetUrl;
	}

	public String getCurrentTime() {
		return CurrentTime;
	}

	public String getDeadLine() {
		return DeadLine;
	}
}
