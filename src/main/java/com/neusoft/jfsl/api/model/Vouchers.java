/*
 * Write-only pairing of an order id with the voucher id applied to it.
 */
package com.neusoft.jfsl.api.model;

/**
 * 支付时使用的优惠券
 */
public class Vouchers {
	private String OrderId;
	private String Id;

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public void setId(String id) {
		Id = id;
	}
}
