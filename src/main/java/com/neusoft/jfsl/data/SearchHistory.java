/*
 * One saved product search, tied to a user, a district and a merchant type. Field and accessor
 * names keep their underscores. Only the search text and the type have getters; the other setters
 * just store their values.
 */
package com.neusoft.jfsl.data;

/**
 * 商品搜索记录
 */
public class SearchHistory {
	/** ID */
	private int id = -1;
	/** 搜索内容 */
	private String search_text;
	/** 类型 */
	private String type;
	/** 用户ID */
	private int user_id;
	/** 小区ID */
	private String district_id;
	/** 商户类型 */
	private String orgtype;

	public String getSearch_text() {
		return search_text;
	}

	public void setSearch_text(String search_text) {
		this.search_text = search_text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}
}
