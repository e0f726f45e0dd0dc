/*
 * Reply holding the cart total as an int and the server's date-time as a string. The defaults are
 * 0 and "", so an unset reply reports zero items and an empty time.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class CartCountResponse extends HttpApiResponse {

	private static final long serialVersionUID = -5896283406459138150L;

	/**
	 * + CurrentDateTime:服务器端系统当前时间
+ Total：购物车总数
	 */
	private String CurrentDateTime = "";
	private int Total = 0;
	public String getCurrentDateTime() {
		return CurrentDateTime;
	}
	public void setCurrentDateTime(String currentDateTime) {
		this.CurrentDateTime = currentDateTime;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		this.Total = total;
	}
}
