/*
 * A plain mutable holder for one cart product. It has no logic and no checks between its fields.
 */
package com.neusoft.jfsl.view;

/**
 * 购物车中的一件商品(加入购物车和购物车列表用)。
 */
public class CartListItem {
	private int id;
	private String content;
	private String picLocal;
	private String picNet;
	/**
	 * Stored as text exactly as set. Any arithmetic requires parsing it first.
	 */
	private String price;
	private int residual;
	private String targetId;
	private String title;
	private int limitCount;
	/**
	 * Nothing here ties count to limitCount or residual, so callers have to keep it in range.
	 */
	private int count;
	private String districtId;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicLocal() {
		return picLocal;
	}

	public void setPicLocal(String picLocal) {
		this.picLocal = picLocal;
	}

	public String getPicNet() {
		return picNet;
	}

	public void setPicNet(String picNet) {
		this.picNet = picNet;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getResidual() {
		return residual;
	}

	public void setResidual(int residual) {
		this.residual = residual;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
}
