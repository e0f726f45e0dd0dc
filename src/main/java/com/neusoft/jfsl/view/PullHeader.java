/*
 * The pull-to-refresh header used by several hosts. The host forwards each touch to onPull
 * together with whether its content is at the top. The header tracks the finger, grows its inner
 * content to half the pulled distance, and on release either enters the refreshing state and runs
 * mOnRefresh or collapses. reset ends a refresh. The visible height is kept in the content view's
 * layout height, which starts at 0.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;

/**
 * 下拉刷新的头部：提示文字和上次更新时间。XListView、ElasticScrollView、RefreshableView
 * 把触摸事件交给onPull，头部随手指拉出，拉过阈值后松开即进入刷新状态并执行刷新回调。
 */
public class PullHeader extends LinearLayout {
	/** 松开即刷新的下拉距离(dp) */
	private static final int PULL_DISTANCE = 60;

	private LinearLayout mContent;
	private TextView mHintView;
	private TextView mTimeView;
	private int mHintNormal = R.string.xlistview_header_hint_normal;
	private int mHintReady = R.string.xlistview_header_hint_ready;
	private int mHintLoading = R.string.xlistview_header_hint_loading;
	/**
	 * PULL_DISTANCE converted to pixels. For example, at density 2 it is 120 px.
	 */
	private int mThreshold;
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last accepted touch. A value of -1 means no gesture has started.
	 */
	private float mLastY = -1;
	private boolean mEnabled = true;
	private boolean mRefreshing = false;
	/**
	 * Run once per refresh. If it is null, a release past the threshold only collapses the header.
	 */
	private Runnable mOnRefresh;

	public PullHeader(Context context) {
		super(context);
		mThreshold = (int) (PULL_DISTANCE * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mContent = new LinearLayout(context);
		mContent.setOrientation(VERTICAL);
		mContent.setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setText(mHintNormal);
		mTimeView = new TextView(context);
		mTimeView.setVisibility(GONE);
		mContent.addView(mHintView);
		mContent.addView(mTimeView);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefresh(Runnable onRefresh) {
		mOnRefresh = onRefresh;
	}

	public void setPullEnabled(boolean enabled) {
		mEnabled = enabled;
		// While a refresh is running, the header stays open until reset even if pulling is
		// disabled.
		if (!enabled && !mRefreshing) {
			setVisibleHeight(0);
		}
	}

	public void setHints(int normal, int ready, int loading) {
		mHintNormal = normal;
		mHintReady = ready;
		mHintLoading = loading;
		mHintView.setText(mRefreshing ? loading : normal);
	}

	public void setTime(String time) {
		mTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
		mTimeView.setVisibility(VISIBLE);
	}

	public void setTimeVisible(boolean visible) {
		mTimeView.setVisibility(visible ? VISIBLE : GONE);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	private int getVisibleHeight() {
		return mContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		// Clamped at 0 so that an upward move cannot give a negative height.
		lp.height = Math.max(0, height);
		mContent.setLayoutParams(lp);
		if (!mRefreshing) {
			// The hint is not changed while refreshing, so it keeps the loading text.
			mHintView.setText(lp.height >= mThreshold ? mHintReady : mHintNormal);
		}
	}

	/** 刷新结束，收起头部 */
	public void reset() {
		mRefreshing = false;
		setVisibleHeight(0);
	}

	/**
	 * 处理一次触摸事件。atTop: 宿主内容已滚到顶部。
	 * 返回true表示该事件用于拉出头部(移动时)或结束了一次下拉(抬起时)，宿主不应再把它当作滚动或点击。
	 */
	public boolean onPull(MotionEvent ev, boolean atTop) {
		int action = ev.getActionMasked();
		// A move with no start point, for instance when the host missed ACTION_DOWN, only records
		// a baseline.
		if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && mLastY < 0)) {
			mLastY = ev.getRawY();
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mLastY;
			int height = getVisibleHeight();
			// The pull is ignored when it is disabled, during a refresh, away from the top, or
			// when the header is closed and the finger has not yet gone down by touch slop.
			if (!mEnabled || mRefreshing || !atTop || (height == 0 && dy < mTouchSlop)) {
				// The baseline is kept during a small downward move so that movement accumulates
				// toward the slop. It is re-anchored when the content is not at the top or the
				// finger moves up, so a later pull is measured from where pulling became possible.
				if (!atTop || (height == 0 && dy <= 0)) {
					mLastY = ev.getRawY();
				}
				return false;
			}
			mLastY = ev.getRawY();
			// Deltas are incremental and halved, which gives resistance. With a 120 px threshold
			// the finger has to travel about 240 px, and moving up while open shrinks the header.
			setVisibleHeight(height + (int) (dy / 2));
			return true;
		}
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return false;
		}
		mLastY = -1;
		int height = getVisibleHeight();
		// Nothing was pulled, so the release is left for the host to treat as a normal tap or
		// scroll end.
		if (mRefreshing || height == 0) {
			return false;
		}
		if (height >= mThreshold && mOnRefresh != null) {
			mRefreshing = true;
			// During the refresh the header stays open at exactly the threshold height.
			setVisibleHeight(mThreshold);
			mHintView.setText(mHintLoading);
			mOnRefresh.run();
		} else {
			setVisibleHeight(0);
		}
		return true;
	}
}
