/*
 * Returns the result of submitting a laundry order, with order ids, order number and total fee as
 * strings.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 洗衣订单提交
 * 
 */
public class ServiceWashSubmitResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
//	{
//	    "OrderIds" = 10093;
//	    "OrderNo" = 2015032018266;
//	    "TotalFee" = 0.10;
//	}
	private String OrderIds;
	private String OrderNo;
	/**
	 * Same three string fields as ServiceCleanSubmitResponse; a fee such as 0.10 stays text until
	 * parsed.
	 */
	private String TotalFee;
	public String getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(String TotalFee) {
		this.TotalFee = TotalFee;
	}

	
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
	
	
}
