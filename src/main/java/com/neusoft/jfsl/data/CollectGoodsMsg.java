/*
 * Read-only view of one saved item: every field has a getter and none has a setter.
 */
package com.neusoft.jfsl.data;

/**
 * 收藏的商品
 */
public class CollectGoodsMsg {
	/** ID */
	private int id = -1;
	/** 类型 1：团购 2：打折 */
	private int targetType;
	/** 用户ID */
	private int userId;
	/** 商品ID */
	private String targetId;
	/** 小区ID */
	private String districtId;
	/** 图片路径 */
	private String imagePath;
	/** 说明 */
	private String info;
	/** 原价 */
	private String oldPrice;
	/** 价格 */
	private String price;
	/** 标题 */
	private String title;

	/**
	 * Nothing in this class assigns the fields, so on a new instance id is -1, the ints are 0 and
	 * the strings are null.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Going by the field note, 1 marks a group-buy item and 2 a discounted one; other values pass
	 * through unchecked.
	 */
	public int getTargetType() {
		return targetType;
	}

	public int getUserId() {
		return userId;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getInfo() {
		return info;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
