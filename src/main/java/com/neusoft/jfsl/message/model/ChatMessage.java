/*
 * Contract for chat entries of every kind, plus the int codes for read state, message kind,
 * content kind and send status that getMessageType, getContentType and getStatus report.
 */
package com.neusoft.jfsl.message.model;

public interface ChatMessage extends Message {

	int MSG_READ = 1;
	int MSG_UNREAD = 0;
	/**
	 * The shown implementations of getMessageType each return one of these three codes.
	 */
	int PRIVATE_CHAT = 0;
	int GROUP_CHAT = 1;
	int LOC_MSG = 2;

	int CONTENT_TEXT = 0;
	int CONTENT_IMAGE = 1;
	int CONTENT_VOICE = 2;
	int FILE_CHAT = 3;

	int STATUS_SEND = 0;
	int STATUS_UNSEND = 1;
	int STATUS_SENDING = 2;

	public int getId();

	public int getMessageType();

	public int getSource();

	public String getTarget();

	public boolean isUnRead();

	public int getIssueTime();

	public String getContent();

	public int getPlayTime();

	public void setId(int id);

	public void setStatus(int status);

	public int getStatus();

	public int getContentType();

}
