/*
 * Read-only discount subcategory: id, title and icon URL; being Serializable lets it sit inside a
 * serialized DiscountCategoryList.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 折扣子分类
 */
public class DiscountCategoryListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String Title;
	private String IconUrl;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getIconUrl() {
		return IconUrl;
	}
}
