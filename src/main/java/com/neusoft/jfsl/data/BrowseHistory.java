/*
 * Holds one viewed-goods record for local history: target id, type, district, image path and url,
 * title, price and merchant type. Each has a getter and a setter, except user_id, which has only a
 * setter, and id, which has neither.
 */
package com.neusoft.jfsl.data;

/**
 * 商品浏览记录
 */
public class BrowseHistory {
	/** ID */
	private int id = -1;
	/** 商品ID */
	private String target_id;
	/** 类型 */
	private String type;
	/** 用户ID */
	private int user_id;
	/** 小区ID */
	private String district_id;
	/** 图片本地路径 */
	private String img_local_path;
	/** 图片地址 */
	private String img_url;
	/** 标题 */
	private String title;
	/** 价格 */
	private String price;
	/** 商户类型 */
	private String orgtype;

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * user_id can be written but not read back through this class.
	 */
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public String getImg_local_path() {
		return img_local_path;
	}

	public void setImg_local_path(String img_local_path) {
		this.img_local_path = img_local_path;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * The price is stored as text exactly as given; nothing here parses or formats it.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}
}
