package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HomePageCollModel;

/**
 * 业主端app--主页集团服务list
 * 
 */
public class HomePageCollResponse extends HttpApiResponse {
//	type  集团服务类型
//	favs 1:已收藏   0:未收藏
//	name 店铺名称
//	path 店铺logo
//	score  店铺评分
//	margin 起送金额
//	time  时间分钟
//	distAll  距离公里数单位
//	shopId 店铺id
//	total= 总数量
	
	private static final long serialVersionUID = 1L;
	 /**
	  * Package-private, so classes in this package can read or write it directly, bypassing
	  * getData and setData.
	  */
	 HomePageCollModel CollectiveList;

	public HomePageCollModel getData() {
		return CollectiveList;
	}

	public void setData(HomePageCollModel CollectiveList) {
		this.CollectiveList = CollectiveList;
	}
	
	
}
