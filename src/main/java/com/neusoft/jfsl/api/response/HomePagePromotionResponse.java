/*
 * Carries a single HomePagePromotionModel for the home-page promotion block, exposed as getData
 * and setData.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HomePagePromotionModel;

public class HomePagePromotionResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setData runs.
	 */
	private HomePagePromotionModel ExtendList;

	public HomePagePromotionModel getData() {
		return ExtendList;
	}

	public void setData(HomePagePromotionModel ExtendList) {
		this.ExtendList = ExtendList;
	}
	
	
}
