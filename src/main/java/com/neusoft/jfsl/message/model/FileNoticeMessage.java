/*
 * Chat entry built from a file notice: six Gson-mapped fields (Type, From, FileType, Flen, Slen,
 * Fkey) come from JSON, while target, content, messageType, source and issueTime are filled by
 * setters for the ChatMessage view. getSource falls back to parsing the From string when no
 * numeric source was set, and getTarget turns the int target into text.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileNoticeMessage extends AbstractChatMessage {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 4;

	@Expose
	@SerializedName("Type")
	private int Type;

	@Expose
	@SerializedName("From")
	private String From;

	@Expose
	@SerializedName("FileType")
	private String FileType;

	@Expose
	@SerializedName("Flen")
	private int Flen;

	@Expose
	@SerializedName("Slen")
	private int Slen;
	@Expose
	@SerializedName("Fkey")
	private long Fkey;
	private int target;
	private String content;
	private int messageType;
	private int source;
	private int issueTime;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getFrom() {
		return From;
	}

	public void setFrom(String from) {
		From = from;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public int getFlen() {
		return Flen;
	}

	public void setFlen(int flen) {
		Flen = flen;
	}

	public int getSlen() {
		return Slen;
	}

	public void setSlen(int slen) {
		Slen = slen;
	}

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public int getSource() {
		// Zero means unset: with source 0 and From "42" this gives 42, and a set source of 7 wins
		// over From. With source 0, a null or non-numeric From throws NumberFormatException.
		return source == 0 ? Integer.parseInt(From) : source;
	}

	@Override
	public String getTarget() {
		return String.valueOf(target);
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public int getPlayTime() {
		// Always 0, whatever content holds.
		return 0;
	}

	@Override
	public int getIssueTime() {
		return issueTime;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public void setIssueTime(int issueTime) {
		this.issueTime = issueTime;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
