/*
 * Read-only frequently bought product, reduced to an id, an image URL and a discounted price
 * string.
 */
package com.neusoft.jfsl.api.model;

/**
 * 常购商品
 */
public class DiscountOfenItem {
	private String Id;
	private String ImgUrl;
	private String DiscountPrice;

	public String getId() {
		return Id;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}
}
