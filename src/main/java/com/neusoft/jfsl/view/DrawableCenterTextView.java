/*
 * Shifts the drawing of a TextView with a left compound drawable so that icon, padding and text
 * sit centred as one block. The shift happens before TextView draws.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中显示的TextView。
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// 图标宽+间距+文字宽 作为整体水平居中
			float content = left.getIntrinsicWidth() + getCompoundDrawablePadding()
					+ getPaint().measureText(getText().toString());
			// Example: width 300, no padding, content 120 gives an offset of 90. When the content
			// is wider than the space, the offset is clamped to 0 so the block is never pushed
			// left.
			float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2;
			canvas.translate(Math.max(0, offset), 0);
		}
		super.onDraw(canvas);
	}
}
