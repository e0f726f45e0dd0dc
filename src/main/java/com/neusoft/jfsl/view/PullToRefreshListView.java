package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.jfsl.view.XListView.XListView;

/**
 * 下拉刷新列表：头部占第一行(点击位置需减1)，下拉超过阈值松开时调用OnRefreshListener.onRefresh。
 * 调用者在自己的滚动监听里用setFirstItemIndex告知第一个可见项，不为0时不允许下拉。
 */
public class PullToRefreshListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private int mFirstItemIndex = 0;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public void setFirstItemIndex(int index) {
		mFirstItemIndex = index;
	}

	@Override
	protected boolean isAtTop() {
		return mFirstItemIndex == 0 && super.isAtTop();
	}
}
