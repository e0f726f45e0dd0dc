/*
 * Callbacks that a host implements so the side slider can be opened, filled or initialised with a
 * parent category name and its child category list, cleared, and locked or unlocked.
 */
package com.neusoft.jfsl.activity;

import com.neusoft.jfsl.api.model.DiscountCategoryList;
import com.neusoft.jfsl.data.CollSlideParentCategory;
import com.neusoft.jfsl.data.SlideParentCategory;

import java.util.ArrayList;

public interface OnClickSliderBarListener {
	/**
	 * 点击打开侧滑
	 */
	public void OnClickSliderBar();
	
	/**
	 * 设置侧滑内容
	 * @param parentCategoryName			父分类名称
	 * @param sourceList					子分类数据
	 */
	public void setSliderBarData(String parentCategoryName,ArrayList<SlideParentCategory> sourceList);
	/**
	 * Counterpart of setSliderBarData that takes a list of CollSlideParentCategory entries
	 * instead.
	 */
	public void setCollSliderBarData(String parentCategoryName,ArrayList<CollSlideParentCategory> sourceList);
	
	/**
	 * 初始化侧滑内容
	 * @param parentCategoryName			父分类名称
	 * @param sourceList					子分类数据
	 */
	public void initSliderBarData(String parentCategoryName,ArrayList<DiscountCategoryList> sourceList);
	
	/**
	 * 清空侧滑内容
	 */
	public void clearSliderBarData();
	
	/**
	 * 锁定侧滑和解锁侧滑
	 */
	public void isLockSliderBar(boolean isLock);
}
