/*
 * Holds one CollectiveShoppingInfo and one Region for a response, and logs the English error text
 * before handing it to the inherited translation.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectiveShoppingInfo;
import com.neusoft.jfsl.api.model.Region;
import com.neusoft.jfsl.utils.Logger;

public class CollectiveShopGoodsDetailCodeResponse extends HttpApiResponse{

	/**
	 * Same tag string as CollectiveShopGoodsDetailResponse, so log lines from both classes look
	 * alike.
	 */
	private String TAG = "CollectiveShopGoodsDetailResponse";
	
	private static final long serialVersionUID = 1L;
	
	private CollectiveShoppingInfo CollectiveShoppingInfo;
		
	public CollectiveShoppingInfo getCollectiveShoppingInfo() {
		return CollectiveShoppingInfo;
	}

	public void setCollectiveShoppingInfo(
			CollectiveShoppingInfo collectiveShoppingInfo) {
		CollectiveShoppingInfo = collectiveShoppingInfo;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		// Logs at error level with the raw message, then returns whatever the superclass
		// translation yields, unchanged.
		Logger.e(TAG,"errorEnMsg:" +errorEnMsg);
		return super.translateErrorToCn(errorEnMsg);
	}
	
	private Region Region;

	public Region getRegion() {
		return Region;
	}

	public void setRegion(Region region) {
		Region = region;
	}	
}
