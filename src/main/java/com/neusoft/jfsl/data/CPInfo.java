/*
 * Plain holder for one promotion record: an int id, remote and local picture paths, a title, a
 * status, a target id, a participation status, and start and end values. All values except the id
 * are kept as strings with no parsing or checks. CPDataControl hands these objects to the ORM
 * session for saving and loading.
 */
package com.neusoft.jfsl.data;

/**
* 促销信息
 */
public class CPInfo {
	/** 促销信息ID */
	private int id = -1;
	/** 促销图片路径（远程） */
	private String picPathNet = null;
	/** 促销图片路径（本地） */
	private String picPathLoc = null;
	/** 标题 */
	private String title = null;
	/** 状态 */
	private String cpStatus = null;
	/** 目标ID */
	private String targetId = null;
	/** 参与状态 */
	private String participationStatus = null;
	/** 开始时间 */
	private String Now = null;
	/** 结束时间 */
	private String End = null;

	/**
	 * Returns -1 until setId has been called.
	 */
	public int getId() {
		return id;
	}
	public void setId(final int id) {
		this.id = id;
	}
	public String getPicPathNet() {
		return picPathNet;
	}
	public void setPicPathNet(final String picPathNet) {
		this.picPathNet = picPathNet;
	}
	public String getPicPathLoc() {
		return picPathLoc;
	}
	public void setPicPathLoc(final String picPathLoc) {
		this.picPathLoc = picPathLoc;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(final String title) {
		this.title = title;
	}
	public String getCpStatus() {
		return cpStatus;
	}
	public void setCpStatus(final String cpStatus) {
		this.cpStatus = cpStatus;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(final String targetId) {
		this.targetId = targetId;
	}
	public String getParticipationStatus() {
		return participationStatus;
	}
	public void setParticipationStatus(final String participationStatus) {
		this.participationStatus = participationStatus;
	}
	public String getNow() {
		return Now;
	}
	/**
	 * Writes the capitalised field Now; no date format is checked, so the caller decides the text
	 * layout, and getNow returns it unchanged.
	 */
	public void setNow(final String now) {
		Now = now;
	}
	public String getEnd() {
		return End;
	}
	public void setEnd(final String end) {
		End = end;
	}
}
