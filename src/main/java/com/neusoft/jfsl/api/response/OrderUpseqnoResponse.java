/*
 * Carries an order number and a total, both as strings, with a getter and a setter for each.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class OrderUpseqnoResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	private String OrderNo;
	private String Total;

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	/**
	 * Total is text, so callers must parse it before doing any arithmetic.
	 */
	public String getTotal() {
		return Total;
	}

	public void setTotal(String total) {
		Total = total;
	}
}
