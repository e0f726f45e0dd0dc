/*
 * Reports an order submission: the order ids, an order number, a total amount and any goods that
 * failed, each stored as the setter receives it.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.FailGoods;

import java.util.ArrayList;

public class OrderSubmitResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

//OrderIds = 21;23;
//OrderNo = 20150303212;
//Total = 49
	private String OrderIds;
	private String OrderNo;
	/**
	 * Total is a String, not a number, so arithmetic on it needs parsing first; OrderIds is
	 * likewise one string rather than a list.
	 */
	private String Total;
	private ArrayList<FailGoods> FailGoodsList;
	public String getOrderIds() {
		return OrderIds;
	}
	public void setOrderIds(String OrderIds) {
		this.OrderIds = OrderIds;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String OrderNo) {
		this.OrderNo = OrderNo;
	}
	public ArrayList<FailGoods> getFailGoodsList() {
		return FailGoodsList;
	}
	public void setFailGoodsList(ArrayList<FailGoods> FailGoodsList) {
		this.FailGoodsList = FailGoodsList;
	}
	public String getTotal() {
		return Total;
	}
	public void setTotal(String Total) {
		this.Total = Total;
	}
	
	
}
