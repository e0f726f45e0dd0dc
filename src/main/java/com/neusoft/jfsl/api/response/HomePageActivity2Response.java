/*
 * Same shape as the first activity response, a title plus one HomePageActivityModel, but for the
 * second home-page block.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HomePageActivityModel;

/**
 * 业主端app--首页活动2
 */
public class HomePageActivity2Response extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	private String Title;
	private HomePageActivityModel ActivityList;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * Reads ActivityList despite the Data name, so code that calls getData and setData works on
	 * that field.
	 */
	public HomePageActivityModel getData() {
		return ActivityList;
	}

	public void setData(HomePageActivityModel ActivityList) {
		this.ActivityList = ActivityList;
	}
}
