/*
 * Adds nothing to XListView: its one constructor, the form that layout inflation calls, passes
 * context and attributes straight through.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.jfsl.view.XListView.XListView;

/**
 * 收藏列表(lv_collect)。调用者把它当作XListView使用；行的删除由CollectListAdapter的长按菜单完成。
 */
public class SwipeListView extends XListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
