/*
 * Describes one service entry: id, title, icon and target URLs, layout, style and navigation type
 * codes, an unread counter, a visibility flag and a description. Values are held as set. Strings
 * are null, UnReadCount is 0 and IsShow is false until the setters run, and nothing here
 * interprets the type codes.
 */
package com.neusoft.jfsl.api.model;

public class ServiceListItem {
	/**
	 *         标识
	 */
	private String Id;

	/**
	 *         标题
	 */
	private String Title;

	/**
	 *         图标
	 */
	private String IconUrl;

	/**
	 *         连接URL
	 */
	private String TargetUrl;

	
	/**
	 * 布局类型
	 */
	private String LayoutType;

	/**
	 * 未读数量
	 */
	private int UnReadCount;	
	
	/**
	 * 是否显示
	 */
	private boolean IsShow;
	
	/**
	 * 描述
	 */
	private String Description;
	
	/**
	 * 类型
	 */
	private String StyleType;
	
	/**
	 * 导航栏类型
	 */
	private String NavType;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getTargetUrl() {
		return TargetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}
	public String getLayoutType() {
		return LayoutType;
	}
	public void setLayoutType(String layoutType) {
		LayoutType = layoutType;
	}
	/**
	 * An int that reads 0 both when unset and when nothing is unread.
	 */
	public int getUnReadCount() {
		return UnReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		UnReadCount = unReadCount;
	}
	/**
	 * The getter name is the is prefix plus the field name, so the flag is read through isIsShow
	 * rather than getIsShow.
	 */
	public boolean isIsShow() {
		return IsShow;
	}
	public void setIsShow(boolean isShow) {
		IsShow = isShow;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	/**
	 * @return the styleType
	 */
	public String getStyleType() {
	    return StyleType;
	}
	/**
	 * @param styleType the styleType to set
	 */
	public void setStyleType(String styleType) {
	    StyleType = styleType;
	}
	/**
	 * @return the navType
	 */
	public String getNavType() {
	    return NavType;
	}
	/**
	 * @param navType the navType to set
	 */
	public void setNavType(String navType) {
	    NavType = navType;
	}
	
	
	

}
