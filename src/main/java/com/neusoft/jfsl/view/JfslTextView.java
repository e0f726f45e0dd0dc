/*
 * TextView that passes every text size through a scale factor before applying it. Each setTextSize
 * override refreshes the factor and multiplies the size by it. With the value fixed at 1, the
 * factor is 1.0, so sizes pass through unchanged.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 针对textview的拓展，主要功能：屏幕适配
 */
public class JfslTextView extends TextView {

	private float scale = 1.00f;

	public JfslTextView(Context context) {
		super(context);
		initView();
	}

	public JfslTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public JfslTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// getTextSize returns pixels, and they are reapplied as pixels with the scale applied.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
	}
	
	/**
	 * Maps a setting of 0, 1 or 2 to factors 0.9, 1.0 and 1.1; any other value keeps the current
	 * scale.
	 */
	private void updateScale() {
		int value = 1;
		switch (value) {
		case 0:
			scale = 0.9f;
			break;
		case 1:
			scale = 1.0f;
			break;
		case 2:
			scale = 1.1f;
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextSize(float size) {
		// The factor is refreshed before each size change, so the size is always multiplied by the
		// current scale.
		updateScale();
		super.setTextSize(scale * size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		updateScale();
		super.setTextSize(unit, scale * size);
	}

}
