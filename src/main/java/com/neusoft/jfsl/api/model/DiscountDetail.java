/*
 * Carries one discounted item as received: list and discount prices, begin, server-now and end
 * times as ints, sold counts, title, state, images, detail text, target link, purchase limit and
 * an organization id. Every member is a plain accessor with no checks, so relations such as begin
 * before end or discount below list price hold only if the source data keeps them. Implementing
 * Serializable means every field value, including the image URL list, must itself be serializable
 * at run time.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;
import java.util.List;

public class DiscountDetail implements Serializable {

	/**
	 * Both prices are boxed and null until set, so unboxing either into a float before its setter
	 * runs throws NullPointerException.
	 */
	private Float Price = null;
	private Float DiscountPrice = null;
	/**
	 * The three times are ints that read 0 until set, so 0 cannot be told apart from a missing
	 * value.
	 */
	private int BeginDate = 0;
	private int Now = 0;
	private int EndDate = 0;
	/**
	 * Count and Goodscount are separate tallies and neither setter updates the other.
	 */
	private int Count = 0;
	private int Goodscount = 0;
	private String Title = null;
	private String State = null;
	private String ImgUrl = null;

	/**
	 * Null until set, and the getter returns the stored list itself, so edits made through it
	 * change this object.
	 */
	private List<String> ImgUrls = null;
	private int Id = 0;
	private String GoodsText = null;
	private String TargetUrl = null;
	private int LimitCount;//限购数量  0 表示不限
	private String OrgId;
	

	/** 获取商品无折扣时的价格 */
	public Float getPrice() {
		return Price;
	}

	/** 设置商品无折扣时的价格 */
	public void setPrice(Float price) {
		this.Price = price;
	}

	/** 商品有折扣时的价格 */
	public Float getDiscountPrice() {
		return DiscountPrice;
	}

	/** 设置商品有折扣时的价格 */
	public void setDiscountPrice(Float discountPrice) {
		this.DiscountPrice = discountPrice;
	}

	/** 折扣售卖开始时间 */
	public int getBeginDate() {
		return BeginDate;
	}

	/** 折扣售卖开始时间 */
	public void setBeginDate(int beginDate) {
		this.BeginDate = beginDate;
	}

	/** 此时服务器时间 */
	public int getNow() {
		return Now;
	}

	/** 此时服务器时间 */
	public void setNow(int now) {
		this.Now = now;
	}

	/** 折扣售卖结束时间 */
	public int getEndDate() {
		return EndDate;
	}

	/** 折扣售卖结束时间 */
	public void setEndDate(int endDate) {
		this.EndDate = endDate;
	}

	/** 折扣销售已销售的数量 */
	public int getCount() {
		return Count;
	}

	/** 折扣销售已销售的数量 */
	public void setCount(int count) {
		this.Count = count;
	}

	/** 商品正常卖时销售的数量 */
	public int getGoodscount() {
		return Goodscount;
	}

	/** 商品正常卖时销售的数量 */
	public void setGoodscount(int goodscount) {
		this.Goodscount = goodscount;
	}

	/** 商品标题 */
	public String getTitle() {
		return Title;
	}

	/** 商品标题 */
	public void setTitle(String title) {
		this.Title = title;
	}

	/** 商品状态 */
	public String getState() {
		return State;
	}

	/** 商品状态 */
	public void setState(String state) {
		this.State = state;
	}

	/** 商品简图URL */
	public String getImgUrl() {
		return ImgUrl;
	}

	/** 商品简图URL */
	public void setImgUrl(String imgUrl) {
		this.ImgUrl = imgUrl;
	}

	/** 商品相册URL列表 */
	public List<String> getImgUrls() {
		return ImgUrls;
	}

	/** 商品相册URL列表 */
	public void setImgUrls(List<String> imgUrls) {
		this.ImgUrls = imgUrls;
	}

	/** 商品id */
	public int getId() {
		return Id;
	}

	/** 商品id */
	public void setId(int id) {
		Id = id;
	}
	
	/** 商品详细介绍 */
	public String getGoodsText() {
		return GoodsText;
	}

	/** 商品详细介绍 */
	public void setGoodsText(String goodsText) {
		GoodsText = goodsText;
	}

	public String getTargetUrl() {
		return TargetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}

	/**
	 * @return 获取限购数量
	 */
	public int getLimitCount() {
		return LimitCount;
	}

	/**
	 * @param limitCount 设置限购数量
	 */
	public void setLimitCount(int limitCount) {
		LimitCount = limitCount;
	}

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}
}
