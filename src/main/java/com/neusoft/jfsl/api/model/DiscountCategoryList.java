/*
 * Read-only discount category with an id, a title and its DiscountCategoryListItem children. Both
 * classes are Serializable, and so is ArrayList, so the whole tree can be serialized together.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 折扣分类
 */
public class DiscountCategoryList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String Title;
	private ArrayList<DiscountCategoryListItem> Items;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public ArrayList<DiscountCategoryListItem> getItems() {
		return Items;
	}
}
