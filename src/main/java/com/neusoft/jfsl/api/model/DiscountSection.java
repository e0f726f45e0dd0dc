/*
 * Read-only panel with a type string, a title and DiscountSectionItem entries; Type is compared as
 * text, not as a number.
 */
package com.neusoft.jfsl.api.model;

import java.util.List;

/**
 * 面板; Type:1/2/3
 */
public class DiscountSection {
	private String Type;
	private String Title;
	private List<DiscountSectionItem> ItemList;

	public String getType() {
		return Type;
	}

	public String getTitle() {
		return Title;
	}

	public List<DiscountSectionItem> getItemList() {
		return ItemList;
	}
}
