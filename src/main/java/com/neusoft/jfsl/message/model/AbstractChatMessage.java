/*
 * Implements the ChatMessage accessors for ID, status, read flag and content type with plain
 * fields, so ID and status start at 0. setUnRead and setContentType have no @Override, unlike the
 * other accessors.
 */
package com.neusoft.jfsl.message.model;

/**
 * 聊天消息的共通部分：数据库ID、发送状态、未读标志和内容类型。
 * 这些字段不带@Expose，不参与JSON转换。收到的消息默认为未读的文本消息。
 */
public abstract class AbstractChatMessage implements ChatMessage {

	private int id;

	private int status;

	private boolean unRead = true;

	private int contentType = ChatMessage.CONTENT_TEXT;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	@Override
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

}
