/*
 * Wraps one DiscountDetail in a response and logs each English error message before delegating
 * translation to the superclass.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.utils.Logger;

public class  DiscountGoodsDetailResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;
	private String TAG = "DiscountDetailResponse";
	private DiscountDetail DiscountInfo;
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		// The message is logged as is, including null, since string concatenation renders null as
		// the text "null".
		Logger.e(TAG,"errorEnMsg:" +errorEnMsg);
		return super.translateErrorToCn(errorEnMsg);
	}
	
	public DiscountDetail getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(DiscountDetail discountInfo) {
		DiscountInfo = discountInfo;
	}

	
}
