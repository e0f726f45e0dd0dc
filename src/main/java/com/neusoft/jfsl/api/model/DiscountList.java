/*
 * Read-only discounted product: id, title, info, image URL, original and discounted price, counts,
 * a purchase limit and state. Every value is a string, so a saving such as Price 20 minus
 * DiscountPrice 15, giving 5, needs both parsed first; a field never filled reads as null.
 */
package com.neusoft.jfsl.api.model;

/**
 * 折扣商品
 */
public class DiscountList {
	private String Id;
	private String Title;
	private String Info;
	private String ImgUrl;
	private String Price;
	private String DiscountPrice;
	private String Count;
	private String Goodscount;
	private String LimitCount;
	private String State;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getInfo() {
		return Info;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getPrice() {
		return Price;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}

	public String getCount() {
		return Count;
	}

	public String getGoodscount() {
		return Goodscount;
	}

	public String getLimitCount() {
		return LimitCount;
	}

	public String getState() {
		return State;
	}
}
