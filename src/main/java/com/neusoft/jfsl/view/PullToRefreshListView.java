/*
 * An RTPullListView whose pull is also blocked unless the caller last reported the first visible
 * item as 0. That index is combined with the list's own top check.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表(同RTPullListView)：头部占第一行(点击位置需减1)，下拉超过阈值松开时调用OnRefreshListener.onRefresh。
 * 调用者在自己的滚动监听里用setFirstItemIndex告知第一个可见项，不为0时不允许下拉。
 */
public class PullToRefreshListView extends RTPullListView {

	/** 调用者按本类名导入此接口 */
	public interface OnRefreshListener extends RTPullListView.OnRefreshListener {
	}

	private int mFirstItemIndex = 0;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFirstItemIndex(int index) {
		mFirstItemIndex = index;
	}

	@Override
	protected boolean isAtTop() {
		// Both conditions must hold. Before any call to setFirstItemIndex, the stored index is 0,
		// so only the list's own check applies.
		return mFirstItemIndex == 0 && super.isAtTop();
	}
}
