/*
 * Callback that receives the DiscountOfenItem model behind a tapped image.
 */
package com.neusoft.jfsl.view;

import com.neusoft.jfsl.api.model.DiscountOfenItem;

/**
 * 首页优惠图片点击监听接口，根据具体的情况，可以不监听
 */
public interface OfenImageOnClickListener {
	public void imageOnClick(DiscountOfenItem model);
}
