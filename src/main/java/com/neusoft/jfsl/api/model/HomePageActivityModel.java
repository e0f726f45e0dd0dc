/*
 * Groups a title with three numbered activity entries and a default entry for the home page. Each
 * entry is a HomePageActivityItem exposed through a plain getter and setter.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 *          首页活动获取信息适应类
 */
public class HomePageActivityModel implements Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = -2393006178784225695L;
	
	/**
	 * Title has package access, unlike the other fields, so code in this package can read or write
	 * it without the accessors.
	 */
	String Title ; // 标题
	private HomePageActivityItem Item0 ;
	private HomePageActivityItem Item1 ;
	private HomePageActivityItem Item2  ;
	private HomePageActivityItem Default ;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	public HomePageActivityItem getItem0() {
		return Item0;
	}
	public void setItem0(HomePageActivityItem item0) {
		Item0 = item0;
	}
	public HomePageActivityItem getItem1() {
		return Item1;
	}
	public void setItem1(HomePageActivityItem item1) {
		Item1 = item1;
	}
	public HomePageActivityItem getItem2() {
		return Item2;
	}
	public void setItem2(HomePageActivityItem item2) {
		Item2 = item2;
	}
	public HomePageActivityItem getDefault() {
		return Default;
	}
	public void setDefault(HomePageActivityItem default1) {
		Default = default1;
	}
	

	

}
