/*
 * Watches a ScrollView's scroll events and calls the listener once each time the tracked view's
 * top crosses above the ScrollView's top edge, and once when it comes back.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * 悬浮按钮的控制：滚动scrollView时，stayView的顶部滚出scrollView上沿就回调onStayViewShow
 * (显示页面上方的悬浮副本)，滚回来就回调onStayViewGone。
 */
public class OrderView extends FrameLayout {

	public interface StayViewListener {
		void onStayViewShow();

		void onStayViewGone();
	}

	/**
	 * Last reported state. It is shared by every listener registered through setStayView on this
	 * instance.
	 */
	private boolean mShown = false;

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStayView(final View stayView, final ScrollView scrollView, final StayViewListener listener) {
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int[] stay = new int[2];
				int[] scroll = new int[2];
				stayView.getLocationInWindow(stay);
				scrollView.getLocationInWindow(scroll);
				// Both positions are window coordinates, so the comparison holds regardless of how
				// the two views are nested.
				boolean show = stay[1] < scroll[1];
				// Only changes of state fire a callback, so continued scrolling on one side of the
				// edge produces no repeated calls.
				if (show != mShown) {
					mShown = show;
					if (show) {
						listener.onStayViewShow();
					} else {
						listener.onStayViewGone();
					}
				}
			}
		});
	}
}
