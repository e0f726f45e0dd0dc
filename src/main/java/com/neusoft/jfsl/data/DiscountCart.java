/*
 * One line of the discount shopping cart: the goods' content, images, price, id and title, plus
 * three counts (stock left, purchase limit and quantity in the cart), scoped to a district. The
 * setters store values as given, so no rule tying the three counts together is enforced here.
 */
package com.neusoft.jfsl.data;

/**
 * 打折购物车中的商品
 */
public class DiscountCart {
	/** ID */
	private int id = -1;
	/** 内容 */
	private String content;
	/** 图片本地路径 */
	private String picLocal;
	/** 图片地址 */
	private String picNet;
	/** 价格 */
	private String price;
	/** 剩余数量 */
	private int residual;
	/** 商品ID */
	private String targetId;
	/** 标题 */
	private String title;
	/** 限购数量 */
	private int limitCount;
	/** 购物车中的数量 */
	private int localCount;
	/** 小区ID */
	private String districtId;

	/**
	 * There is no setter for id, so nothing in this class moves it from -1.
	 */
	public int getId() {
		return id;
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

	public int getLocalCount() {
		return localCount;
	}

	/**
	 * Accepts any int; for example, a limit of 2 with 3 in the cart is not rejected here.
	 */
	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
}
