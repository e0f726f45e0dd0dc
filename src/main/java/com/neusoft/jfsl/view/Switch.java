/*
 * A CompoundButton that draws its own track and a thumb covering half the inner width. The thumb
 * is on the left when unchecked and on the right when checked. Each is drawn from the styled
 * drawables when present, or else as a painted rounded track and a white circle. The on or off
 * text is drawn centred on the thumb. Toggling comes from CompoundButton's click handling, and
 * state changes trigger a redraw.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.neusoft.jfsl.R;

/**
 * 开关控件：点击切换选中状态。滑道和滑块取自属性 track/thumb，未设置时画圆角矩形和圆形；
 * 滑块上显示 textOn/textOff。
 */
public class Switch extends CompoundButton {

	private Drawable mThumb;
	private Drawable mTrack;
	private CharSequence mTextOn;
	private CharSequence mTextOff;
	private int mMinWidth;
	private int mThumbTextPadding;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.switchStyle);
		float density = getResources().getDisplayMetrics().density;
		// Attributes are read with switchStyle as the default style, so a theme can supply the
		// drawables and texts.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, R.attr.switchStyle, 0);
		mThumb = a.getDrawable(R.styleable.Switch_thumb);
		mTrack = a.getDrawable(R.styleable.Switch_track);
		mTextOn = a.getText(R.styleable.Switch_textOn);
		mTextOff = a.getText(R.styleable.Switch_textOff);
		// The defaults are 52dp minimum width and 4dp text padding, converted to pixels.
		mMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, (int) (52 * density));
		mThumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, (int) (4 * density));
		a.recycle();
		mPaint.setTextSize(12 * density);
		// Makes the view clickable, which lets CompoundButton's click toggle the checked state.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int thumbWidth = (int) (28 * density);
		int thumbHeight = thumbWidth;
		if (mThumb != null && mThumb.getIntrinsicWidth() > 0) {
			thumbWidth = mThumb.getIntrinsicWidth();
			thumbHeight = mThumb.getIntrinsicHeight();
		}
		// Each half has to fit both the thumb and the wider of the two labels plus padding.
		float text = Math.max(textWidth(mTextOn), textWidth(mTextOff)) + mThumbTextPadding * 2;
		// Example at density 2: thumb 56 px and a longest label of 40 px give text 40 + 16 = 56.
		// Doubling gives 112, which beats the 104 px minimum.
		int width = Math.max(mMinWidth, (int) Math.max(thumbWidth, text) * 2);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(thumbHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	private float textWidth(CharSequence text) {
		return text == null ? 0 : mPaint.measureText(text.toString());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// Half the inner width, which is also the thumb's width.
		int half = (right - left) / 2;
		// 选中时滑块在右边
		int thumbLeft = isChecked() ? right - half : left;
		if (mTrack != null) {
			mTrack.setState(getDrawableState());
			mTrack.setBounds(left, top, right, bottom);
			mTrack.draw(canvas);
		} else {
			mPaint.setColor(isChecked() ? Color.rgb(76, 217, 100) : Color.LTGRAY);
			float radius = (bottom - top) / 2f;
			canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, mPaint);
		}
		if (mThumb != null) {
			mThumb.setState(getDrawableState());
			mThumb.setBounds(thumbLeft, top, thumbLeft + half, bottom);
			mThumb.draw(canvas);
		} else {
			mPaint.setColor(Color.WHITE);
			// The fallback thumb is a circle in the active half. It is sized to the smaller of the
			// half width and the height, then inset by 2 px.
			canvas.drawCircle(thumbLeft + half / 2f, (top + bottom) / 2f, Math.min(half, bottom - top) / 2f - 2, mPaint);
		}
		CharSequence text = isChecked() ? mTextOn : mTextOff;
		if (text != null) {
			mPaint.setColor(Color.DKGRAY);
			// Centres the label horizontally within the thumb.
			float x = thumbLeft + (half - mPaint.measureText(text.toString())) / 2f;
			float y = (top + bottom) / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(text.toString(), x, y, mPaint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A change to the checked or pressed state reaches here through drawableStateChanged, and
		// the redraw moves the thumb and updates the colours.
		invalidate();
	}
}
