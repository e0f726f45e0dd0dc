/*
 * Reply carrying the cart total as a string that is null until set, not as an int as in
 * CartCountResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class CartAddResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1657004745593649340L;

	/*	Total：购物车更新成功后的总数*/
	private String Total;

	public String getTotal() {
		return Total;
	}

	public void setTotal(String total) {
		this.Total = total;
	}
}
