/*
 * A ScrollView with a PullHeader at the top of its content, built in code. Touches go through
 * PullHeader.onPull, with "at top" meaning a scroll offset of zero. A pull that passes the
 * threshold runs the registered OnRefreshListener until onRefreshComplete collapses the header.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView：内容用addChild加入，滚到顶部后下拉超过阈值松开时调用OnRefreshListener.onRefresh，
 * onRefreshComplete收起头部。
 */
public class ElasticScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * A ScrollView may hold only one direct child, so the header and every added child share this
	 * vertical container.
	 */
	private LinearLayout mInner;
	private PullHeader mHeader;

	public ElasticScrollView(Context context) {
		super(context);
		mInner = new LinearLayout(context);
		mInner.setOrientation(LinearLayout.VERTICAL);
		mHeader = new PullHeader(context);
		mInner.addView(mHeader);
		addView(mInner);
	}

	public void addChild(View child) {
		mInner.addView(child);
	}

	/**
	 * Calling this before a listener is set leaves the header without a callback, and a release
	 * then just collapses it.
	 */
	public void setonRefreshListener(final OnRefreshListener listener) {
		mHeader.setOnRefresh(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		});
	}

	public void onRefreshComplete() {
		mHeader.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader.onPull(ev, getScrollY() == 0)) {
			// Moves that grow the header are consumed so the ScrollView does not scroll at the
			// same time.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			// A release that ended a pull is turned into a cancel, so the ScrollView treats it as
			// neither a fling nor a click.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}
}
