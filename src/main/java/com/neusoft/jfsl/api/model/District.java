/*
 * Read-only community choice with a name, an id and a selected flag; the flag is read through
 * isIsSelected and is false by default.
 */
package com.neusoft.jfsl.api.model;

/**
 * 小区
 */
public class District {
	private String District;
	private String DistrictId;
	private boolean IsSelected;

	public String getDistrict() {
		return District;
	}

	public String getDistrictId() {
		return DistrictId;
	}

	public boolean isIsSelected() {
		return IsSelected;
	}
}
