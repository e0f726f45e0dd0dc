/*
 * Holds one favourited entry as strings: district, user, target type and id, title, detail, two
 * prices and an image URL. From that URL it derives a local file path under the collective-shop
 * folder constant.
 */
package com.neusoft.jfsl.api.model;

import com.neusoft.jfsl.utils.Constants;

public class FavouriteItem {
	private String DistrictId;
	private String UserId;
	private String TargetType;
	private String TargetId;
	private String Title;
	private String Detail;
	private String NPrice;
	private String OPrice;
	private String ImageUrl;

	public String getDistrictId() {
		return DistrictId;
	}

	public void setDistrictId(String DistrictId) {
		this.DistrictId = DistrictId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getTargetType() {
		return TargetType;
	}

	public void setTargetType(String TargetType) {
		this.TargetType = TargetType;
	}

	public String getTargetId() {
		return TargetId;
	}

	public void setTargetId(String TargetId) {
		this.TargetId = TargetId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String Detail) {
		this.Detail = Detail;
	}

	public String getnPrice() {
		return NPrice;
	}

	public void setnPrice(String NPrice) {
		this.NPrice = NPrice;
	}

	public String getOPrice() {
		return OPrice;
	}

	public void setOPrice(String OPrice) {
		this.OPrice = OPrice;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	/**
	 * Takes the text after the last slash as the file name and appends it to the folder constant.
	 * For example, "img/b.jpg" has its last slash at index 3, so substring(4) gives "b.jpg". A URL
	 * with no slash yields null, a trailing slash yields the bare folder, and a null ImageUrl
	 * throws NullPointerException.
	 */
	public String getImagePath() {
		int suffixPos = ImageUrl.lastIndexOf("/");
		if (suffixPos < 0) {
			return null;
		} else {
			String suffix = ImageUrl.substring(suffixPos + 1);
			return Constants.LOCAL_FOLDER_PATH_WITH_COLLECTIVESHOP + suffix;
		}
	}
}
