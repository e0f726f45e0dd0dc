/*
 * Notice contract that reports source and issue time as strings, not ints.
 */
package com.neusoft.jfsl.message.model;

public interface NoticeMessage extends Message{
	public String getSource();
	public String getContent();
	public boolean isUnRead();
	public String getIssueTime();
}
