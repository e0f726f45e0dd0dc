package com.neusoft.jfsl.data;

/**
 * 广告
 */
public class AdEntity {
	/** ID */
	private int id = -1;
	/** 图片地址 */
	private String imgUrl;
}
