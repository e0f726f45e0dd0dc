/*
 * Write-only product line of an order being submitted: id, price and count, all strings, left null
 * for any setter that is not called.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 提交订单的商品
 */
public class OrderList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String Price;
	private String Count;

	public void setId(String id) {
		Id = id;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public void setCount(String count) {
		Count = count;
	}
}
