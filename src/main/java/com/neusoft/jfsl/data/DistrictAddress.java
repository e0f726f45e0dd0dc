/*
 * Plain data holder for one delivery address a user keeps in a district, with the recipient's name
 * and mobile number. Accessors only store and return fields with no checks, so null or empty
 * values pass through unchanged.
 */
package com.neusoft.jfsl.data;

/**
 * 用户的小区地址
 */
public class DistrictAddress {
	/** ID */
	private int id = -1;
	/** 小区ID */
	private String districtId;
	/** 小区名 */
	private String name;
	/** 默认小区 "1"：是 "0"：否 */
	private String preferred;
	/** 详细地址 */
	private String addressDetail;
	/** 收货人 */
	private String recvname;
	/** 收货人电话 */
	private String recvmobile;
	/** 收货邮编 */
	private String recvzip;

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreferred() {
		return preferred;
	}

	/**
	 * Any string is stored; nothing limits it to the two documented flag values.
	 */
	public void setPreferred(String preferred) {
		this.preferred = preferred;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getRecvname() {
		return recvname;
	}

	public void setRecvname(String recvname) {
		this.recvname = recvname;
	}

	public String getRecvmobile() {
		return recvmobile;
	}

	public void setRecvmobile(String recvmobile) {
		this.recvmobile = recvmobile;
	}
}
