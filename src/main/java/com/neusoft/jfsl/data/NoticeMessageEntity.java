/*
 * Stored notice message for one user, with its source, text, issue time kept as a string, and read
 * flag. Only setters are provided, and each stores its argument unchanged.
 */
package com.neusoft.jfsl.data;

/**
 * 通知消息
 */
public class NoticeMessageEntity {
	/** ID */
	private int id = -1;
	/** 来源 */
	private String source;
	/** 内容 */
	private String content;
	/** 发布时间 */
	private String issueTime;
	/** 所属用户ID */
	private int owner;
	/** 已读标志 0：未读 1：已读 */
	private int hasRead;

	public void setSource(String source) {
		this.source = source;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}
}
