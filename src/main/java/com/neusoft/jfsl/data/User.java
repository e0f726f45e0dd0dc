/*
 * Profile of an app user: local record ID, server user ID, login flag, token, names, contact
 * details, address parts down to the district, and display data such as avatar, QR code, level and
 * score. It implements Serializable, and every accessor only stores or returns a field with no
 * checks. Level and score are strings, so callers must parse them before any arithmetic. The login
 * flag, last update time, organisation name, life ID, zip and mail have setters but no getters in
 * this class.
 */
package com.neusoft.jfsl.data;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {
	/** ID */
	private int id = -1;
	/** 用户ID */
	private int userId;
	/** 登录标志 1：当前登录用户 */
	private int loginFlag;
	/** 最后更新时间 */
	private long lastUpdateTime;
	/** 令牌 */
	private String token;
	/** 用户名 */
	private String name;
	/** 性别 */
	private String gender;
	/** 地址 */
	private String address;
	/** 详细地址 */
	private String addressDetail;
	/** 国家 */
	private String country;
	/** 省 */
	private String state;
	/** 市 */
	private String city;
	/** 小区名 */
	private String district;
	/** 小区ID */
	private String districtId;
	/** 单位名 */
	private String orgName;
	/** 生活号 */
	private String lifeId;
	/** 头像地址 */
	private String figureUrl;
	/** 昵称 */
	private String nickName;
	/** 手机号 */
	private String phone;
	/** 邮编 */
	private String zip;
	/** 邮箱 */
	private String mail;
	/** 二维码地址 */
	private String QRCodeUrl;
	/** 真实姓名 */
	private String realName;
	/** 商店电话 */
	private String storePhone;
	/** 签名 */
	private String signature;
	/** 等级 */
	private String level;
	/** 积分 */
	private String score;

	/**
	 * Sets the local record ID, which starts at -1. It is a separate field from userId, the
	 * server-side user number.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * MessagePushService copies this value into received private chat messages as their target.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Only the value 1 is documented, for the logged-in user; any other value is stored as given.
	 */
	public void setLoginFlag(int loginFlag) {
		this.loginFlag = loginFlag;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getToken() {
		return token;
	}

	/**
	 * MessagePushService reads this token to connect to the chat server; when it is null,
	 * startClient attempts no connection.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrictId() {
		return districtId;
	}

	/**
	 * MessagePushService copies this value into received group chat messages as their target.
	 */
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setLifeId(String lifeId) {
		this.lifeId = lifeId;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	public void setQRCodeUrl(String QRCodeUrl) {
		this.QRCodeUrl = QRCodeUrl;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
