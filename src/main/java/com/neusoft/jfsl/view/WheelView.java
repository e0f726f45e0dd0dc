/*
 * A bare View subclass that adds only the constructor used for layout inflation.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择器。代码里只作为OnWheelChangedListener、OnWheelScrollListener回调参数的类型出现，
 * 没有地方使用它的成员。
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
