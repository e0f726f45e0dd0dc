/*
 * Laundry category holding its name, icon URL and list of items, with getters only.
 */
package com.neusoft.jfsl.message.model;

import java.util.ArrayList;

/**
 * 洗衣分类及其衣物
 */
public class CategoryList {
	private String Name;
	private String IconUrl;
	private ArrayList<ItemList> ItemList;

	public String getName() {
		return Name;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public ArrayList<ItemList> getItemList() {
		return ItemList;
	}
}
