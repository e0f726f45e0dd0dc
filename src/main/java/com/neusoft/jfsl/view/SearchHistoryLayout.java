/*
 * A ViewGroup that flows its children left to right, starting a new row when the next child would
 * pass the right padding. Spacing is 8dp between children and between rows. onMeasure and onLayout
 * share arrange: measuring only sums the height, while laying out also positions each child.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 搜索历史按钮的流式布局：按钮从左到右排列，一行放不下就换行。
 * addHistoryButton在已有MAX_BUTTONS个按钮时不再加入并返回false。
 */
public class SearchHistoryLayout extends ViewGroup {

	private static final int MAX_BUTTONS = 10;
	private int mSpacing;

	public SearchHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public boolean addHistoryButton(Button button) {
		if (getChildCount() >= MAX_BUTTONS) {
			return false;
		}
		addView(button);
		return true;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children have to be measured before arrange, because arrange reads their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/** 按宽度width逐行排列按钮(layout为true时摆放它们)，返回所需高度 */
	private int arrange(int width, boolean layout) {
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A child is wrapped only if it is not first on its row. A child wider than the row
			// still goes on a row of its own instead of leaving that row empty. Example: width
			// 300, spacing 16, three 120 px buttons: x goes 0, then 136, then 272, and 272 + 120 >
			// 300 wraps the third.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
			x += child.getMeasuredWidth() + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// With no visible children this is just the top plus bottom padding.
		return y + rowHeight + getPaddingBottom();
	}
}
