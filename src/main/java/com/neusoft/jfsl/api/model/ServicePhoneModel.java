/*
 * Mutable service phone entry with id, category id and name, title, description, number, call
 * count and target id, each with a getter and setter. Because Call is a string, counting one more
 * call means parsing it, adding one and setting it back, for example "7" becoming "8".
 */
package com.neusoft.jfsl.api.model;

/**
 * 一条服务电话；Call为拨打次数
 */
public class ServicePhoneModel {
	private String Id;
	private String CategoryId;
	private String CategoryName;
	private String Title;
	private String Desc;
	private String Phone;
	private String Call;
	private String TargetId;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getCall() {
		return Call;
	}

	public void setCall(String call) {
		Call = call;
	}

	public String getTargetId() {
		return TargetId;
	}

	public void setTargetId(String targetId) {
		TargetId = targetId;
	}
}
