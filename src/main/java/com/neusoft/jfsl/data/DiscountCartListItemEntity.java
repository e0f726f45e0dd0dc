package com.neusoft.jfsl.data;

/**
 * 打折购物车列表项
 */
public class DiscountCartListItemEntity {
	/** ID */
	private int id = -1;
	/** 小区ID */
	private String districtId;
}
