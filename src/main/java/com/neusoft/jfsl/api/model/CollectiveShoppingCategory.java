/*
 * Read-only group-buy category: an id and a display title.
 */
package com.neusoft.jfsl.api.model;

/**
 * 团购分类
 */
public class CollectiveShoppingCategory {
	private String Id;
	private String Title;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}
}
