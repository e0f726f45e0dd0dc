/*
 * Holds a DiscountDetail and a Region for a response, and logs the English error text under its
 * tag before returning the superclass translation.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.model.Region;
import com.neusoft.jfsl.utils.Logger;

public class DiscountGoodsDetailCodeResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;
	/**
	 * Same tag value as DiscountGoodsDetailResponse, so their log lines cannot be told apart by
	 * tag.
	 */
	private String TAG = "DiscountDetailResponse";
	private DiscountDetail DiscountInfo;
	@Override
	public String translateErrorToCn(String errorEnMsg) {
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

	public DiscountDetail getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(DiscountDetail discountInfo) {
		DiscountInfo = discountInfo;
	}

	

	
}
