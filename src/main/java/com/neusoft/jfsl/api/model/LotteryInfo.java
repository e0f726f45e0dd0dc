package com.neusoft.jfsl.api.model;

/**
 * State holds OK or NG as free text, and nothing checks it. This class is not Serializable, so it
 * cannot go into an Intent extra the way the Serializable models here can.
 */
public class LotteryInfo {

	private String State;//状态OK,NG
	private String TargetUrl;//点击图片后的跳转链接地址
	private String AdImgUrl;//广告图片URL
	private String AdTargetUrl;//点击广告图片后的跳转链接地址
	
	
	/**
	 * @return the adImgUrl
	 */
	public String getAdImgUrl() {
	    return AdImgUrl;
	}
	/**
	 * @param adImgUrl the adImgUrl to set
	 */
	public void setAdImgUrl(String adImgUrl) {
	    AdImgUrl = adImgUrl;
	}
	/**
	 * @return the adTargetUrl
	 */
	public String getAdTargetUrl() {
	    return AdTargetUrl;
	}
	/**
	 * @param adTargetUrl the adTargetUrl to set
	 */
	public void setAdTargetUrl(String adTargetUrl) {
	    AdTargetUrl = adTargetUrl;
	}
	/**
	 * @return the targetUrl
	 */
	public String getTargetUrl() {
		return TargetUrl;
	}
	/**
	 * @param targetUrl the targetUrl to set
	 */
	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return State;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		State = state;
	}
	
}
