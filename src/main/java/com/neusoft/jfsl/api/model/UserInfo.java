/*
 * Read-only user profile: identity and contact details, address parts, community and store data,
 * score and level, and the list of bound communities. Every scalar is a string. No method here
 * assigns any field, so the getters return null until the fields are filled from outside.
 */
package com.neusoft.jfsl.api.model;

import java.util.ArrayList;

/**
 * 个人信息
 */
public class UserInfo {
	private String Name;
	private String Gender;
	private String Address;
	private String AddressDetail;
	private String Country;
	private String State;
	private String City;
	/**
	 * District and DistrictId are strings held apart from the DistrictList entries; nothing here
	 * keeps them in step with the entry marked as preferred.
	 */
	private String District;
	private String DistrictId;
	private String OrgName;
	private String LifeId;
	private String FigureUrl;
	private String NickName;
	private String Phone;
	private String Zip;
	private String Mail;
	private String QRCodeUrl;
	private String RealName;
	private String StorePhone;
	private String Signature;
	private String Score;
	private String Level;
	private String MaxDistrict;
	/**
	 * Each DistrictListItem carries its own address and recipient; the one whose Preferred is "1"
	 * is the current community.
	 */
	private ArrayList<DistrictListItem> DistrictList;
	/**
	 * Kept as a string like the other amounts here, so any arithmetic needs parsing first.
	 */
	private String DeliveryPrice;
	private String ShopBusinessHours;

	public String getName() {
		return Name;
	}

	public String getGender() {
		return Gender;
	}

	public String getAddress() {
		return Address;
	}

	public String getAddressDetail() {
		return AddressDetail;
	}

	public String getCountry() {
		return Country;
	}

	public String getState() {
		return State;
	}

	public String getCity() {
		return City;
	}

	public String getDistrict() {
		return District;
	}

	public String getDistrictId() {
		return DistrictId;
	}

	public String getOrgName() {
		return OrgName;
	}

	public String getLifeId() {
		return LifeId;
	}

	public String getFigureUrl() {
		return FigureUrl;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPhone() {
		return Phone;
	}

	public String getZip() {
		return Zip;
	}

	public String getMail() {
		return Mail;
	}

	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	public String getRealName() {
		return RealName;
	}

	public String getStorePhone() {
		return StorePhone;
	}

	public String getSignature() {
		return Signature;
	}

	public String getScore() {
		return Score;
	}

	public String getLevel() {
		return Level;
	}

	public String getMaxDistrict() {
		return MaxDistrict;
	}

	public ArrayList<DistrictListItem> getDistrictList() {
		return DistrictList;
	}

	public String getDeliveryPrice() {
		return DeliveryPrice;
	}

	public String getShopBusinessHours() {
		return ShopBusinessHours;
	}
}
