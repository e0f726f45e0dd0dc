/*
 * Holds one discount goods record: id, title, content, original and discounted price, state,
 * count, image paths and two int counts. The text fields have getters, except picPathLoc;
 * picPathLoc, limitCount and goodsCount can only be set, not read, through this class.
 */
package com.neusoft.jfsl.data;

/**
 * 打折商品
 */
public class DiscountGoodsMsg {
	/** ID */
	private int id = -1;
	/** 商品ID */
	private String targetId;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 价格 */
	private String price;
	/** 折后价 */
	private String discountPrice;
	/** 状态 */
	private String state;
	/** 数量 */
	private String count;
	/** 图片地址 */
	private String picPathNet;
	/** 图片本地路径 */
	private String picPathLoc;
	/** 限购数量 */
	private int limitCount;
	/** 商品数量 */
	private int goodsCount;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Both prices are strings, so a saving such as "10" minus "8" giving 2 must be worked out by
	 * the caller after parsing.
	 */
	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * count is a string while goodsCount and limitCount are ints; they are separate fields, and
	 * nothing keeps them in step.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPicPathNet() {
		return picPathNet;
	}

	public void setPicPathNet(String picPathNet) {
		this.picPathNet = picPathNet;
	}

	public void setPicPathLoc(String picPathLoc) {
		this.picPathLoc = picPathLoc;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
}
