/*
 * Stores one neighbor contact for local use: user id, district, nickname, gender, avatar url,
 * signature and last update time, with a setter for each of these and a getter for all but
 * districtId.
 */
package com.neusoft.jfsl.data;

/**
 * 邻居联系人
 */
public class ContactEntity {
	/** ID */
	private int id = -1;
	/** 用户ID */
	private int userID;
	/** 小区ID */
	private String districtId;
	/** 昵称 */
	private String nickName;
	/** 性别 */
	private String gender;
	/** 头像地址 */
	private String figureUrl;
	/** 签名 */
	private String signature;
	/** 最后更新时间 */
	private long lastUpdateTime;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * districtId can be written but not read back through this class.
	 */
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * The time is a long taken as given; no unit or clock is applied here.
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
