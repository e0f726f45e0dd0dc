/*
 * One order line whose ID, name, price and count are all strings. Only the count has a getter; the
 * other fields can only be set.
 */
package com.neusoft.jfsl.message.model;

/**
 * 洗衣订单中的一种衣物，以JSON提交
 */
public class WashingOrderList {
	private String id;
	private String name;
	private String price;
	private String count;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
