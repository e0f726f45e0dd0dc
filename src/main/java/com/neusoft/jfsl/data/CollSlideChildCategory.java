package com.neusoft.jfsl.data;

/**
 * 团购商品的子分类
 */
public class CollSlideChildCategory {
	/** ID */
	private int id = -1;
	/** 名称 */
	private String name;
	/** 分类ID */
	private String targetId;
}
