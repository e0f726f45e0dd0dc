package com.neusoft.jfsl.activity;

/**
 * Callback for a category tapped in the side slider.
 */
public interface OnClickSliderCategoryListener {
	/**
	 * 点击侧边某个分类
	 * @param parentCategoryId		父分类ID
	 * @param categoryId			分类ID
	 */
	public void OnClickSliderCategory(String parentCategoryId,String categoryId);
	/**
	 * Same parameters as OnClickSliderCategory, for the Coll variant.
	 */
	public void OnCollClickSliderCategory(String parentCategoryId,String categoryId);
}
