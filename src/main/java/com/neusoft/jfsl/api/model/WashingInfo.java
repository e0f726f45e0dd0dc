/*
 * Read-only laundry service info: id, freight, free-freight threshold, ad and image URLs, and
 * phone. Freight and Onsale must be parsed before an order total can be compared against the
 * threshold.
 */
package com.neusoft.jfsl.api.model;

/**
 * 洗衣信息；Freight(运费)和Onsale(免运费金额)以字符串返回
 */
public class WashingInfo {
	private String Id;
	private String Freight;
	private String Onsale;
	private String AdUrl;
	private String ImageUrl;
	private String Phone;

	public String getId() {
		return Id;
	}

	public String getFreight() {
		return Freight;
	}

	public String getOnsale() {
		return Onsale;
	}

	public String getAdUrl() {
		return AdUrl;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getPhone() {
		return Phone;
	}
}
