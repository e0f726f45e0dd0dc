/*
 * Read-only community details: name, id, street address and city, each a string that stays null
 * until filled.
 */
package com.neusoft.jfsl.api.model;

/**
 * 小区信息
 */
public class DistrictInfo {
	private String DistrictName;
	private String DistrictId;
	private String DistrictAddress;
	private String DistrictCity;

	public String getDistrictName() {
		return DistrictName;
	}

	public String getDistrictId() {
		return DistrictId;
	}

	public String getDistrictAddress() {
		return DistrictAddress;
	}

	public String getDistrictCity() {
		return DistrictCity;
	}
}
