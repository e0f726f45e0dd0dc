/*
 * Adds no fields of its own; its only override defers to the base class's error translation.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 是否是中奖人
 * 
 */
public class LotteryStateResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
