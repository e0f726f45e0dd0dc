/*
 * One selected laundry item, with its category name, count, ID, name, original and discounted
 * prices, and icon. It implements Serializable. Prices are kept as strings, so any total must
 * parse them.
 */
package com.neusoft.jfsl.data;

import java.io.Serializable;

/**
 * 选中的洗衣项
 */
public class WashClothesListItem implements Serializable {
	/** 分类名 */
	private String cateName;
	/** 数量 */
	private int count;
	/** ID */
	private String id;
	/** 名称 */
	private String name;
	/** 原价 */
	private String price;
	/** 折后价 */
	private String discountPrice;
	/** 图标地址 */
	private String subIcon;

	/**
	 * The category name has a setter but no getter in this class.
	 */
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The count is an int, and nothing rejects zero or negative values.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getSubIcon() {
		return subIcon;
	}

	public void setSubIcon(String subIcon) {
		this.subIcon = subIcon;
	}
}
