/*
 * Local entry typed LOC_MSG; getTarget and getContent return null, and the numeric getters return
 * 0.
 */
package com.neusoft.jfsl.message.model;

public class LocalSysMessage extends AbstractChatMessage {

	private String content;
	private int source;

	@Override
	public int getMessageType() {
		// LOC_MSG is 2, distinct from PRIVATE_CHAT 0 and GROUP_CHAT 1.
		return ChatMessage.LOC_MSG;
	}

	@Override
	public String getTarget() {
		return null;
	}

	@Override
	public int getIssueTime() {
		return 0;
	}

	@Override
	public int getSource() {
		return 0;
	}

	@Override
	public String getContent() {
		return null;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getPlayTime() {
		return 0;
	}

}
