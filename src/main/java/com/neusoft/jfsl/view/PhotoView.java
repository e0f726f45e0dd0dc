/*
 * An ImageView drawn through its own Matrix, with pinch zoom, drag and double-tap zoom layered on
 * the fitted image. mScale tracks the zoom relative to the fitted size. fitCenter rebuilds the
 * matrix and resets mScale to 1 whenever the drawable or size changes. The gesture callbacks only
 * add post-transforms to that matrix.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动，双击在原大小和两倍之间切换。图片先按控件大小居中缩放显示。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fit-centre matrix. The pinch clamp keeps it between 1 and MAX_SCALE.
	 */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so that the product stays within [1, MAX_SCALE]. Example:
				// with mScale 3 and a gesture factor of 2, the upper limit is 4/3, so mScale ends
				// at exactly 4.
				float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
				mScale *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is ignored at fitted size, so an unzoomed image cannot be dragged off
				// centre.
				if (mScale > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A zoomed image goes back to the fit. Otherwise mScale is 1 and the image is
				// doubled around the tap point.
				if (mScale > 1f) {
					fitCenter();
				} else {
					mScale = 2f;
					mMatrix.postScale(2f, 2f, e.getX(), e.getY());
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	/** 图片按控件大小居中缩放，恢复原大小 */
	private void fitCenter() {
		Drawable d = getDrawable();
		mScale = 1f;
		// 父类构造时也会调用setImageDrawable，那时mMatrix还没有
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// setRectToRect replaces the whole matrix, discarding any earlier zoom and pan.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits after layout, since fitCenter returns early while the width is still 0.
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event so both detectors see the complete gesture.
		return true;
	}
}
