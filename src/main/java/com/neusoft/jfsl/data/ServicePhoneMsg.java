/*
 * Entry in the community service phone list, holding a category, title, description, the number
 * and its ID, and a call count. The call count is held as a string, so any counting must parse it.
 * getId returns the stored ID, which starts at -1; this class has no setter for it.
 */
package com.neusoft.jfsl.data;

/**
 * 便民电话
 */
public class ServicePhoneMsg {
	/** ID */
	private int id = -1;
	/** 分类ID */
	private String categoryId;
	/** 分类名 */
	private String categoryName;
	/** 说明 */
	private String desc;
	/** 标题 */
	private String title;
	/** 电话 */
	private String phone;
	/** 电话ID */
	private String targetId;
	/** 拨打次数 */
	private String call;

	public int getId() {
		return id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getCall() {
		return call;
	}

	/**
	 * Stored as text; no check makes sure it is numeric.
	 */
	public void setCall(String call) {
		this.call = call;
	}
}
