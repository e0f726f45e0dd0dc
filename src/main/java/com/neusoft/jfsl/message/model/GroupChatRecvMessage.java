/*
 * Incoming group chat text whose JSON keys From, Content and Time map through Gson onto source,
 * content and issueTime; target has no annotation and is set separately. getMessageType is fixed
 * to GROUP_CHAT and getPlayTime to 0.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupChatRecvMessage extends AbstractChatMessage {

	public static final int PACKET_TYPE = 3;

	public static final int PACKET_NO = 2;
	@Expose
	@SerializedName("From")
	private int source;
	/**
	 * Kept as a String and returned as is, unlike the private-chat classes, which turn an int
	 * target into text.
	 */
	private String target;
	@Expose
	@SerializedName("Content")
	private String content;
	@Expose
	@SerializedName("Time")
	private int issueTime;

	@Override
	public int getMessageType() {
		return ChatMessage.GROUP_CHAT;
	}

	@Override
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getPlayTime() {
		return 0;
	}

	@Override
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public int getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(int issueTime) {
		this.issueTime = issueTime;
	}

}
