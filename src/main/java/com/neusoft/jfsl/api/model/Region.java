/*
 * Read-only name of the community a product belongs to.
 */
package com.neusoft.jfsl.api.model;

/**
 * 商品所属的小区
 */
public class Region {
	private String Name;

	public String getName() {
		return Name;
	}
}
