/*
 * Wraps the home-page advertisement slots as a list of HomePageAdvertisiModel entries on top of
 * the shared response base.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HomePageAdvertisiModel;

import java.util.ArrayList;

/**
 * 业主端app--首页广告位APIResponseBean
 * 
 */
public class HomePageAdvertisiResponse extends HttpApiResponse {
//	总数count
//	广告位名称type
//	图片路径path
//	链接地址url
//	图片id picId

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setAdList is called; the setter keeps the given list itself.
	 */
	private ArrayList<HomePageAdvertisiModel> AdList;

	public ArrayList<HomePageAdvertisiModel> getAdList() {
		return AdList;
	}

	public void setAdList(ArrayList<HomePageAdvertisiModel> adList) {
		AdList = adList;
	}

 
	
}
