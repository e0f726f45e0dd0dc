/*
 * Read-only product line inside an order: id, title, image URL, count, price and state. Count and
 * Price are strings, so a line total such as 3 at 12.5, giving 37.5, needs both parsed; State is
 * compared as text.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 订单商品; State:appraisal 已评价
 */
public class OrderGoodItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String Title;
	private String ImgUrl;
	private String Count;
	private String Price;
	private String State;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getCount() {
		return Count;
	}

	public String getPrice() {
		return Price;
	}

	public String getState() {
		return State;
	}
}
