/*
 * A month grid starting on Sunday: one weekday header row plus six rows of date cells, with only
 * today through 30 days later selectable. mShowMonth is kept on day 1 of the shown month and is
 * the origin for every cell's date. onDraw and onTouchEvent both map a cell index to a date
 * through dayOfCell. A tap on a valid in-month cell becomes the selection and is reported to the
 * listener.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：显示一个月的日期(周日开头)，可选今天起30天内的日期，点中后回调OnItemClick。
 * clickLeftMonth/clickRightMonth切换显示的月份。
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int VALID_DAYS = 30;

	/**
	 * Always holds day 1 of the displayed month at midnight. The month buttons add or subtract
	 * whole months from day 1, which never overflows into another month.
	 */
	private Calendar mShowMonth = Calendar.getInstance();
	private Calendar mToday = Calendar.getInstance();
	/**
	 * Inclusive last selectable day, today plus VALID_DAYS. The range therefore spans 31 dates.
	 */
	private Calendar mLastDay;
	/**
	 * Compared to cell dates with Date.equals. That only matches because both come from midnight
	 * calendars with time fields zeroed.
	 */
	private Date mSelected;
	private OnItemClickListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearTime(mToday);
		mSelected = mToday.getTime();
		mLastDay = (Calendar) mToday.clone();
		mLastDay.add(Calendar.DATE, VALID_DAYS);
		mShowMonth.setTime(mSelected);
		mShowMonth.set(Calendar.DATE, 1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public Date getSelectedStartDate() {
		return mSelected;
	}

	public void clickLeftMonth() {
		mShowMonth.add(Calendar.MONTH, -1);
		invalidate();
	}

	public void clickRightMonth() {
		mShowMonth.add(Calendar.MONTH, 1);
		invalidate();
	}

	/** "年-月"，月从1开始 */
	public String getYearAndmonth() {
		return mShowMonth.get(Calendar.YEAR) + "-" + (mShowMonth.get(Calendar.MONTH) + 1);
	}

	/** 显示的月份，从0开始(同Calendar.MONTH) */
	public int getShowMonth() {
		return mShowMonth.get(Calendar.MONTH);
	}

	/** 第cell格(0起，不含星期行)的日期 */
	private Calendar dayOfCell(int cell) {
		Calendar day = (Calendar) mShowMonth.clone();
		day.add(Calendar.DATE, cell - (mShowMonth.get(Calendar.DAY_OF_WEEK) - 1));
		return day;
	}

	private boolean isValid(Calendar day) {
		return !day.before(mToday) && !day.after(mLastDay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// 星期一行加6行日期，格子为正方形
		setMeasuredDimension(width, resolveSize(width / 7 * 7, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		// Half the sum of descent and ascent, negated, shifts the baseline so the text is
		// vertically centred on the y passed in.
		float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH / 2 + textOffset, mPaint);
		}
		// 42 cells cover six weeks, enough for any month's layout. Leading and trailing days from
		// neighbouring months are skipped, leaving those cells blank.
		for (int cell = 0; cell < 42; cell++) {
			Calendar day = dayOfCell(cell);
			if (day.get(Calendar.MONTH) != mShowMonth.get(Calendar.MONTH)) {
				continue;
			}
			float cx = cellW * (cell % 7 + 0.5f);
			// The + 1.5 skips the weekday header row and centres the text within the cell.
			float cy = cellH * (cell / 7 + 1.5f);
			if (day.getTime().equals(mSelected)) {
				mPaint.setColor(Color.rgb(255, 115, 115));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, mPaint);
				mPaint.setColor(Color.WHITE);
			} else {
				mPaint.setColor(isValid(day) ? Color.BLACK : Color.LTGRAY);
			}
			canvas.drawText(String.valueOf(day.get(Calendar.DATE)), cx, cy + textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) (event.getX() / (getWidth() / 7f));
			// Subtracting one makes taps on the header row negative, and the range check below
			// rejects them.
			int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
			if (row >= 0 && row < 6 && col >= 0 && col < 7) {
				Calendar day = dayOfCell(row * 7 + col);
				if (day.get(Calendar.MONTH) == mShowMonth.get(Calendar.MONTH) && isValid(day)) {
					mSelected = day.getTime();
					invalidate();
					if (mListener != null) {
						mListener.OnItemClick(mSelected);
					}
				}
			}
		}
		// Always true, so the view keeps receiving the event stream after ACTION_DOWN and gets the
		// ACTION_UP it acts on.
		return true;
	}
}
