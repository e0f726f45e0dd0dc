/*
 * Read-only panel entry; getTargetJson returns the raw JSON text, so finding the target means
 * parsing it into its type and id.
 */
package com.neusoft.jfsl.api.model;

/**
 * 面板项; TargetJson:{"type":..,"id":..}
 */
public class DiscountSectionItem {
	private String Id;
	private String Title;
	private String ImgUrl;
	private String TargetJson;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getTargetJson() {
		return TargetJson;
	}
}
