/*
 * Bundles four numbered HomePageCollItem entries and a default one for the home page selection,
 * with plain accessors and no title.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 *          首页精选获取信息适应类
 */
public class HomePageCollModel implements Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = -2393006458750225695L;	
	/**
	 * Any slot stays null until its setter runs.
	 */
	private HomePageCollItem Item0 ;
	private HomePageCollItem Item1 ;
	private HomePageCollItem Item2  ;
	private HomePageCollItem Item3  ;
	/**
	 * Default is a separate slot from the four numbered entries, and no accessor falls back to it
	 * when an entry is null.
	 */
	private HomePageCollItem Default ;
	

	public HomePageCollItem getDefault() {
		return Default;
	}
	public void setDefault(HomePageCollItem default1) {
		Default = default1;
	}
	public HomePageCollItem getItem0() {
		return Item0;
	}
	public void setItem0(HomePageCollItem item0) {
		Item0 = item0;
	}
	public HomePageCollItem getItem1() {
		return Item1;
	}
	public void setItem1(HomePageCollItem item1) {
		Item1 = item1;
	}
	public HomePageCollItem getItem2() {
		return Item2;
	}
	public void setItem2(HomePageCollItem item2) {
		Item2 = item2;
	}
	public HomePageCollItem getItem3() {
		return Item3;
	}
	public void setItem3(HomePageCollItem item3) {
		Item3 = item3;
	}
	
	

}
