/*
 * A ListView with a PullHeader added as a header row and a clickable footer text added as a footer
 * row. Touches go to PullHeader.onPull with isAtTop. A completed pull calls
 * IXListViewListener.onRefresh, or resets at once if no listener is set. Load-more starts from a
 * footer click, or from the scroll reaching idle with the last row visible. mLoading blocks
 * repeats until stopLoadMore.
 */
package com.neusoft.jfsl.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.PullHeader;

/**
 * 下拉刷新、加载更多的ListView。头部占第一行(点击位置需减1)。
 * 下拉超过阈值松开时调用onRefresh；加载更多可用时点击底部"查看更多"，
 * 或在setFooterLoadOnPull(true)时滚动到底部停下，调用onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullHeader mHeader;
	private TextView mFooterView;
	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private boolean mPullLoadEnable = false;
	/**
	 * Defaults to true, so once loading is enabled, stopping at the bottom starts a load without a
	 * click.
	 */
	private boolean mFooterLoadOnPull = true;
	private boolean mLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new PullHeader(context);
		mHeader.setOnRefresh(new Runnable() {
			@Override
			public void run() {
				// Without a listener nothing would ever call stopRefresh, so the header is
				// collapsed right away instead of staying in loading.
				if (mListener != null) {
					mListener.onRefresh();
				} else {
					mHeader.reset();
				}
			}
		});
		// Registered as a non-selectable header at position 0, so adapter positions reported in
		// item clicks are shifted by one.
		addHeaderView(mHeader, null, false);

		// The wrapper stays in the list while the text view inside toggles between GONE and
		// VISIBLE. Hiding the text collapses the footer row to zero height.
		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// The list registers itself as its scroll listener through super. setOnScrollListener
		// below is overridden to store the caller's listener, which then receives every event
		// forwarded from here.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeader.setPullEnabled(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// The footer is visible only while loading more is enabled.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** true: 滚动到底部时自动加载更多；false: 只有点击底部才加载 */
	public void setFooterLoadOnPull(boolean loadOnPull) {
		mFooterLoadOnPull = loadOnPull;
	}

	public void stopRefresh() {
		mHeader.reset();
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeader.setTime(time);
	}

	public void changeHeaderHint(int normal, int ready, int loading) {
		mHeader.setHints(normal, ready, loading);
	}

	public void setTimeLabelVisibility(boolean visible) {
		mHeader.setTimeVisible(visible);
	}

	private void startLoadMore() {
		// Guards against disabled loading, a load already running, and an active refresh, so only
		// one operation runs at a time.
		if (!mPullLoadEnable || mLoading || mHeader.isRefreshing()) {
			return;
		}
		mLoading = true;
		// Reuses the header's loading string while the load is in progress.
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** 列表是否已在顶部(可以开始下拉) */
	protected boolean isAtTop() {
		// The list counts as at the top when the first row is the header and it has not scrolled
		// above the top padding, or when there are no children yet.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader.onPull(ev, isAtTop())) {
			// Moves that grow the header are consumed so the list does not scroll under them.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			// 一次下拉结束，不作为点击交给列表
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when the footer row is on
		// screen and scrolling has stopped. startLoadMore applies the remaining conditions.
		if (mFooterLoadOnPull && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			// The caller's listener sees every state change after this view has handled it.
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
