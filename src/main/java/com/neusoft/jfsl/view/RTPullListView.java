/*
 * Wraps XListView behind the OnRefreshListener / onRefreshComplete method names. Refresh is
 * forwarded to that listener, and stopRefresh collapses the header.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.jfsl.view.XListView.XListView;

/**
 * 下拉刷新列表：头部占第一行(点击位置需减1)，下拉超过阈值松开时调用OnRefreshListener.onRefresh。
 * 加载更多由调用者自己加的底部视图完成。
 */
public class RTPullListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This replaces any IXListViewListener set earlier.
	 */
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

	/** 滚动到列表底部，显示底部视图 */
	public void setSelectionfoot() {
		// getCount includes the header and footer rows, so this position is XListView's own
		// footer.
		setSelection(getCount() - 1);
	}
}
