/*
 * Laundry category with a name and an icon URL; both accessors store or return the value with no
 * checks.
 */
package com.neusoft.jfsl.data;

/**
 * 洗衣分类
 */
public class WashCatelogParent {
	/** 名称 */
	private String name;
	/** 图标地址 */
	private String iconUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
