/*
 * Draws mCount dots, centred horizontally, with one highlighted. next and pre move the highlight
 * and wrap around at either end.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页下方的圆点指示：generateDots生成圆点，next/pre移动当前点(循环)。
 */
public class SwitchDotView extends View {

	private int mCount = 0;
	private int mCurrent = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resets the highlight to the first dot and requests a new layout, because the width depends
	 * on the count.
	 */
	public void generateDots(int count) {
		mCount = count;
		mCurrent = 0;
		requestLayout();
		invalidate();
	}

	public void next() {
		if (mCount > 0) {
			// Wraps forward: with 5 dots, index 4 goes to 0. With no dots nothing changes.
			mCurrent = (mCurrent + 1) % mCount;
			invalidate();
		}
	}

	public void pre() {
		if (mCount > 0) {
			// Adding mCount keeps the left operand of % non-negative, so with 5 dots index 0 goes
			// to 4 instead of -1.
			mCurrent = (mCurrent + mCount - 1) % mCount;
			invalidate();
		}
	}

	private float dotSize() {
		return 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dots are one diameter apart: count * 2 - 1 diameters in total. Example: 3 dots of 16
		// px take 80 px. With a count of 0 the term is negative, and max clamps the result at 0.
		int width = (int) (dotSize() * (mCount * 2 - 1)) + getPaddingLeft() + getPaddingRight();
		int height = (int) dotSize() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = dotSize();
		// Left edge of the dot row, which puts the row in the middle of the view's width.
		float left = (getWidth() - size * (mCount * 2 - 1)) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
			// The centre of dot i is two diameters further on than the previous one, on the
			// vertical middle.
			canvas.drawCircle(left + size * 2 * i + size / 2, getHeight() / 2f, size / 2, mPaint);
		}
	}
}
