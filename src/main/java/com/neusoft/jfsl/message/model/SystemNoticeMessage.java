/*
 * Holds a system notice whose Content, From and Time keys are filled by Gson through the annotated
 * fields. The class exposes them as a NoticeMessage together with a local unread flag.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemNoticeMessage implements NoticeMessage {
	// info消息ID
	public static final int PACKET_NO = 3;
	// info消息类型
	public static final int PACKET_TYPE = 7;

	// {"SN":1234,"From":"服务端","To":"1234455",
	// "Content":"您欠费了","Time":"20140501121212"}
	@Expose
	@SerializedName(value = "Content")
	private String content;

	/**
	 * The JSON key "From" fills source, which reaches callers through getSource().
	 */
	@Expose
	@SerializedName(value = "From")
	private String source;

	@Expose
	@SerializedName(value = "Time")
	private String issueTime;

	private boolean isUnRead = true;

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	@Override
	public boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

}
