/*
 * Plain holder for one group-buy item: target id, state, count, end and current time, progress,
 * local and network image paths, price and title, each with a getter and a setter; id has neither.
 * Every value besides id is a string, so any counting, time or percentage math happens in the
 * callers after parsing.
 */
package com.neusoft.jfsl.data;

/**
 * 团购商品
 */
public class CollShoppingMsg {
	/** ID */
	private int id = -1;
	/** 商品ID */
	private String targetId;
	/** 状态 */
	private String state;
	/** 数量 */
	private String count;
	/** 结束时间 */
	private String end;
	/** 当前时间 */
	private String now;
	/** 进度 */
	private String percent;
	/** 图片本地路径 */
	private String picPathLoc;
	/** 图片地址 */
	private String picPathNet;
	/** 价格 */
	private String price;
	/** 标题 */
	private String title;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

	/**
	 * percent is text as well, and nothing checks that it falls in any range.
	 */
	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	/**
	 * The local and network picture paths are separate fields; setting one does not change the
	 * other.
	 */
	public String getPicPathLoc() {
		return picPathLoc;
	}

	public void setPicPathLoc(String picPathLoc) {
		this.picPathLoc = picPathLoc;
	}

	public String getPicPathNet() {
		return picPathNet;
	}

	public void setPicPathNet(String picPathNet) {
		this.picPathNet = picPathNet;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
