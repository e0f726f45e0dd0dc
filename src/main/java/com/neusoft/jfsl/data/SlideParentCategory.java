/*
 * Parent category of discounted goods that holds its child categories in a list. The list starts
 * null, and the getter returns the same list object that was set, so changes made through it
 * affect this category.
 */
package com.neusoft.jfsl.data;

import java.util.ArrayList;

/**
 * 打折商品的父分类
 */
public class SlideParentCategory {
	/** ID */
	private int id = -1;
	/** 名称 */
	private String name;
	/** 分类ID */
	private String targetId;
	/** 子分类 */
	private ArrayList<SlideChildCategory> childrenCategory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SlideChildCategory> getChildrenCategory() {
		return childrenCategory;
	}

	public void setChildrenCategory(ArrayList<SlideChildCategory> childrenCategory) {
		this.childrenCategory = childrenCategory;
	}
}
