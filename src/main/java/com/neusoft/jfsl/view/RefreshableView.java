/*
 * A vertical LinearLayout with a PullHeader inserted as its first child, and the content expected
 * as the next child. Touches are intercepted once the header starts pulling. Both
 * onInterceptTouchEvent and onTouchEvent feed PullHeader.onPull, and a pull past the threshold
 * calls the RefreshListener with this view until finishRefresh.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可下拉刷新的布局(竖直)：布局里的内容滚到顶部后下拉超过阈值松开时调用RefreshListener.onRefresh，
 * finishRefresh收起头部。
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private PullHeader mHeader;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new PullHeader(context);
		// Index 0 puts the header above anything the layout XML adds, which makes the content
		// child 1.
		addView(mHeader, 0);
	}

	public void setRefreshListener(final RefreshListener listener) {
		mHeader.setOnRefresh(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh(RefreshableView.this);
			}
		});
	}

	public void finishRefresh() {
		mHeader.reset();
	}

	/** 头部下面的内容是否已在顶部 */
	private boolean isAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// With no content child, or content that cannot scroll further up, the layout counts as
		// being at the top.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children receive events until onPull consumes one. From then on the framework sends the
		// rest of the gesture to onTouchEvent.
		return mHeader.onPull(ev, isAtTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mHeader.onPull(ev, isAtTop());
		// Returns true so that, after interception, the remaining moves and the release keep
		// coming here.
		return true;
	}
}
