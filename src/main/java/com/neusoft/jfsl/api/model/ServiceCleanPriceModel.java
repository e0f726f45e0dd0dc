/*
 * Read-only pairing of a cleaning area and its price, both strings.
 */
package com.neusoft.jfsl.api.model;

/**
 * 保洁面积及价格
 */
public class ServiceCleanPriceModel {
	private String Square;
	private String Price;

	public String getSquare() {
		return Square;
	}

	public String getPrice() {
		return Price;
	}
}
