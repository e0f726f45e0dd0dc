/*
 * Returns the result of choosing a pay method: the order total, the amount due and the order
 * number, all kept as strings.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class UpaywayResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	// TotalFee:订单金额 Total:使用优惠券后应付金额 OrderNo:订单号
	private String TotalFee;
	private String Total;
	private String OrderNo;

	public String getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(String totalFee) {
		TotalFee = totalFee;
	}

	/**
	 * Once vouchers apply, Total can be lower than TotalFee; both are text and must be parsed
	 * before they are compared.
	 */
	public String getTotal() {
		return Total;
	}

	public void setTotal(String total) {
		Total = total;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
}
