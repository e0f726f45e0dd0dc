/*
 * Bundles three numbered HomePagePromotionItem entries and a default one for the home page
 * promotions. Each is exposed through a plain getter and setter.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 *          首页优惠获取信息适应类
 */
public class HomePagePromotionModel implements Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = -2393006178756225695L;
		
	private HomePagePromotionItem Item0  ;
	private HomePagePromotionItem Item1 ;
	private HomePagePromotionItem Item2 ;	
	/**
	 * Default is held apart from Item0 to Item2. Getters return whatever was set, null included,
	 * with no fallback between slots.
	 */
	private HomePagePromotionItem Default ;
	public HomePagePromotionItem getItem0() {
		return Item0;
	}
	public void setItem0(HomePagePromotionItem item0) {
		Item0 = item0;
	}
	public HomePagePromotionItem getItem1() {
		return Item1;
	}
	public void setItem1(HomePagePromotionItem item1) {
		Item1 = item1;
	}
	public HomePagePromotionItem getItem2() {
		return Item2;
	}
	public void setItem2(HomePagePromotionItem item2) {
		Item2 = item2;
	}
	public HomePagePromotionItem getDefault() {
		return Default;
	}
	public void setDefault(HomePagePromotionItem default1) {
		Default = default1;
	}
	

	

}
