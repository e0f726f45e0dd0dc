/*
 * Serializable cart line with product ID, title, picture URL, unit price, count and subtotal, plus
 * a selection flag that starts checked. The count is a string while the price and subtotal are
 * floats, so a subtotal needs the count parsed: price 2.5 and count "4" give 10.0. Nothing here
 * updates TotalPrice when the count changes.
 */
package com.neusoft.jfsl.message.model;

import java.io.Serializable;

/**
 * 购物车中的商品; Count为数量, TotalPrice为本地计算的小计
 */
public class CartModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ProductId;
	private String Title;
	private String PicUrl;
	private float Price;
	private String Count;
	private float TotalPrice;
	private boolean isChecked = true;

	public String getProductId() {
		return ProductId;
	}

	public String getTitle() {
		return Title;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	/** 订单列表用的图片地址, 与getPicUrl相同 */
	public String getPicPath() {
		return PicUrl;
	}

	public float getPrice() {
		return Price;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public float getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		TotalPrice = totalPrice;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
