/*
 * Wraps a single CollectiveShoppingInfo in a response and logs each English error message before
 * the superclass translates it.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectiveShoppingInfo;
import com.neusoft.jfsl.utils.Logger;

public class CollectiveShopGoodsDetailResponse extends HttpApiResponse{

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
		// Logging happens before delegation; the returned text comes only from the superclass.
		Logger.e(TAG,"errorEnMsg:" +errorEnMsg);
		return super.translateErrorToCn(errorEnMsg);
	}
	
}
