/*
 * Wraps one OrderInfo detail record; the error translation override only passes through to the
 * base class.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.OrderInfo;

public class OrderInfodResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * The field and its type share a name; it is null until setOrderInfo.
	 */
	private OrderInfo OrderInfo;

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}

	public OrderInfo getOrderInfo() {
		return OrderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		OrderInfo = orderInfo;
	}

	 
}
