/*
 * Read-only frequently bought block: a title and its DiscountOfenItem list, both null until
 * filled.
 */
package com.neusoft.jfsl.api.model;

import java.util.List;

/**
 * 常购
 */
public class DiscountOften {
	private String Title;
	private List<DiscountOfenItem> ItemList;

	public String getTitle() {
		return Title;
	}

	public List<DiscountOfenItem> getItemList() {
		return ItemList;
	}
}
