/*
 * One laundry item from a category's list, with getters only. Both prices are strings, so callers
 * must parse them before any arithmetic.
 */
package com.neusoft.jfsl.message.model;

/**
 * 洗衣分类中的一种衣物；价格以字符串返回
 */
public class ItemList {
	private String Id;
	private String Name;
	private String IconUrl;
	private String Price;
	private String DiscountPrice;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getPrice() {
		return Price;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}
}
