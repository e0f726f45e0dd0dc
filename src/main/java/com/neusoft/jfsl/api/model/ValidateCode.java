/*
 * Pairs a code value with an image URL, both strings held as set through plain accessors.
 */
package com.neusoft.jfsl.api.model;

public class ValidateCode {
	private String Value;
	private String ImgUrl;

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}
}
