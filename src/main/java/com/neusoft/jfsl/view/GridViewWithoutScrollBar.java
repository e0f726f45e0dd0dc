/*
 * A ScrollGridView with its vertical scrollbar turned off, so only the enclosing scroll container
 * shows one.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 没有滚动条的GridView：按全部内容的高度显示，由外面的滚动容器滚动。
 */
public class GridViewWithoutScrollBar extends ScrollGridView {

	public GridViewWithoutScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
	}
}
