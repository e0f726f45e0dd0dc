/*
 * A parent group-buy category that holds its child categories in a list.
 */
package com.neusoft.jfsl.data;

import java.util.ArrayList;

/**
 * 团购商品的父分类
 */
public class CollSlideParentCategory {
	/** ID */
	private int id = -1;
	/** 名称 */
	private String name;
	/** 分类ID */
	private String targetId;
	/** 子分类 */
	private ArrayList<CollSlideChildCategory> childrenCategory;

	/**
	 * Returns the stored list itself, or null until setChildrenCategory is called.
	 */
	public ArrayList<CollSlideChildCategory> getChildrenCategory() {
		return childrenCategory;
	}

	public void setChildrenCategory(ArrayList<CollSlideChildCategory> childrenCategory) {
		this.childrenCategory = childrenCategory;
	}
}
