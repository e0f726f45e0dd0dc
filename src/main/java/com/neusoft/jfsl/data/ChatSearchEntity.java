/*
 * Records one chat-history search: the text searched, the user, the target and source searched
 * against, and the time.
 */
package com.neusoft.jfsl.data;

/**
 * 聊天记录搜索历史
 */
public class ChatSearchEntity {
	/** ID */
	private int id = -1;
	/** 用户ID */
	private int userID;
	/** 目标 */
	private String target;
	/** 来源 */
	private String source;
	/** 搜索内容 */
	private String searchText;
	/** 搜索时间 */
	private long searchTime;

	/**
	 * userID has a setter but no getter.
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public long getSearchTime() {
		return searchTime;
	}

	/**
	 * Stored as a long with no unit conversion here; whatever the caller passes is returned
	 * unchanged.
	 */
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
