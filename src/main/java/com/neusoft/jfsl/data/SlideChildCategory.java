/*
 * Named subcategory of discounted goods. Only the name has accessors; the ID and target ID fields
 * have none.
 */
package com.neusoft.jfsl.data;

/**
 * 打折商品的子分类
 */
public class SlideChildCategory {
	/** ID */
	private int id = -1;
	/** 名称 */
	private String name;
	/** 分类ID */
	private String targetId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
