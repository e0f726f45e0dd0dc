/*
 * Lets the user pick a service day on a CalendarView and one time slot from a grid filled from a
 * string-array resource, then hands both back to the caller. The activity and its DataAdapter
 * share the checkTime map: the grid click handler rewrites it and the adapter reads it to paint
 * the selected cell. Both month arrows start hidden, and the right arrow is shown only when the
 * day 30 days ahead falls in another month. Moving right or left then swaps which arrow is
 * visible. Pressing save formats the calendar's selected start date and returns it with the chosen
 * slot and the echoed REQUEST_DATE value.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.CalendarView;
import com.neusoft.jfsl.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ServiceCleanChooseDate extends TitleActivity {
	private DataAdapter adapterTime;
	private CalendarView calendar;
	private GridView time;
	private TitleBarView titlebar;
	private TextView calendarTitle;
	/**
	 * Request value read from the launching intent (0 when absent) and returned unchanged, so the
	 * caller can tell which request the result answers.
	 */
	private int type;
	private String selectedDate;
	private String selectedTime;
	private List<String> timeList = new ArrayList<String>();
	/**
	 * Positions of selected time slots, shared by reference with the adapter; only whether a key
	 * is present matters there, the stored value is never read.
	 */
	private HashMap<Integer, Integer> checkTime = new HashMap<Integer, Integer>();

	/** 当前系统月份 **/
	private int realMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clean_choose_date);
		titlebar = (TitleBarView) findViewById(R.id.title_bar);
		titlebar.setListener(this);
		time = (GridView) findViewById(R.id.gridview_time);
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendarTitle = (TextView) findViewById(R.id.calendarCenter_title);
		// Zero-based month (January is 0), the same base as Date.getMonth(), so the two can be
		// compared directly when deciding which arrow to show.
		realMonth = Calendar.getInstance().get(Calendar.MONTH);

		type = getIntent().getIntExtra("REQUEST_DATE", 0);
		initCalendaView();
		// initTimeGrid also sets the calendar title and item listener, so both init calls must
		// come after the views are looked up above.
		initTimeGrid();

	}

	/** 30天后的日期，用于判断是否可以切换到下月 **/
	private Date getLastValidDayAfter(Date nowDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);

		int day = calendar.get(Calendar.DATE);
		// Calendar is lenient by default, so a day past the month's end rolls over: January 20
		// plus 30 gives February 19, while January 1 plus 30 stays January 31.
		calendar.set(Calendar.DATE, day + 30);

		return calendar.getTime();
	}

	@Override
	public void onClickSaveButton() {
		super.onClickSaveButton();
		// SimpleDateFormat.format accepts a Number as epoch milliseconds, so the selected date's
		// millis are boxed and formatted as zero-padded yyyy-MM-dd, replacing the unpadded default
		// set in initCalendaView.
		selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(Long
				.valueOf(calendar.getSelectedStartDate().getTime()));
		Intent intent = new Intent();
		intent.putExtra("date", selectedDate);
		intent.putExtra("time", selectedTime);
		intent.putExtra("REQUEST_DATE", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initCalendaView() {
		findViewById(R.id.calendarRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.calendarRight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						calendar.clickRightMonth();

						String[] yearAndmonth = calendar.getYearAndmonth()
								.split("-");
						// The year-month string is split on the dash and the part after the dash
						// is shown first, separated from the year by two spaces.
						calendarTitle.setText(yearAndmonth[1] + "  "
								+ yearAndmonth[0]);

						// Once the shown month differs from the current month, the right arrow is
						// hidden to stop further forward moves and the left arrow is offered to
						// return.
						if (realMonth != calendar.getShowMonth()) {
							findViewById(R.id.calendarRight).setVisibility(
									View.INVISIBLE);
							findViewById(R.id.calendarLeft).setVisibility(
									View.VISIBLE);
						}
					}
				});
		findViewById(R.id.calendarLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.calendarLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.clickLeftMonth();
						String[] yearAndmonth = calendar.getYearAndmonth()
								.split("-");
						calendarTitle.setText(yearAndmonth[1] + "  "
								+ yearAndmonth[0]);
						// Going back restores the arrows to the starting month's state: forward
						// shown, back hidden.
						findViewById(R.id.calendarRight).setVisibility(
								View.VISIBLE);
						findViewById(R.id.calendarLeft).setVisibility(
								View.INVISIBLE);
					}
				});

		Date now = new Date();

		Calendar today = Calendar.getInstance();

		int day = today.get(Calendar.DATE);
		today.set(Calendar.DATE, day + 1);
		today.setTime(now);

		// The right arrow appears only when the 30-day window reaches into another month; with
		// January 20 the window ends in February, so forward navigation is offered.
		if (getLastValidDayAfter(now).getMonth() != realMonth) {
			findViewById(R.id.calendarRight).setVisibility(View.VISIBLE);
		}

		today = Calendar.getInstance();
		// Default date string with the month shifted to one-based and no zero padding; the save
		// handler rebuilds it from the calendar selection.
		selectedDate = today.get(Calendar.YEAR) + "-"
				+ String.valueOf(today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DATE);

	}

	private void initTimeGrid() {
		String[] times = getResources().getStringArray(R.array.clean_time);
		timeList = Arrays.asList(times);
		adapterTime = new DataAdapter(timeList, this, checkTime);
		time.setAdapter(adapterTime);
		// The first slot starts marked, matching selectedTime below, so saving without tapping the
		// grid still returns a time.
		checkTime.put(0, 100);
		selectedTime = timeList.get(0);
		time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After clear() the lookup always returns null, so every tap marks just the tapped
				// slot; tapping the marked slot again keeps it marked.
				checkTime.clear();
				if (checkTime.get(position) == null) {
					checkTime.put(position, 100);
				} else {
					checkTime.remove(position);
				}
				selectedTime = timeList.get(position);
				// Redraws every cell so the previously marked cell loses its highlight.
				adapterTime.notifyDataSetChanged();
			}
		});

		String[] yearAndmonth = calendar.getYearAndmonth().split("-");
		calendarTitle.setText(yearAndmonth[1] + "  " + yearAndmonth[0]);

		calendar.setOnItemClickListener(new CalendarItemClickListener());

	}

	/**
	 * The callback is empty; the chosen date is read from the calendar only when saving.
	 */
	class CalendarItemClickListener implements CalendarView.OnItemClickListener {
		@Override
		public void OnItemClick(Date selectedStartDate) {
		}
	}

	public class DataAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();
		private LayoutInflater mInflater = null;
		private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		public DataAdapter(List<String> list, Context mContext,
				HashMap<Integer, Integer> map) {
			this.list = list;
			mInflater = LayoutInflater.from(mContext);
			this.map = map;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is filled only for newly inflated rows; recycled rows take theirs from the
			// view tag.
			DateHolder holder = new DateHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.service_clean_choose_date_item, null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				holder.chk = (ImageView) convertView
						.findViewById(R.id.item_checkbox);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);

				convertView.setTag(holder);
			} else {
				holder = (DateHolder) convertView.getTag();
			}

			holder.txt.setText(list.get(position));

			// Both branches set the checkbox and the border, because a recycled view keeps the
			// styling of the row it showed before.
			if (map.get(position) == null) {
				holder.chk.setBackgroundDrawable(null);
				holder.layout
						.setBackgroundResource(R.drawable.shape_stroke_light_gray);
			} else {
				holder.chk.setBackgroundResource(R.drawable.checkbox_on);
				holder.layout
						.setBackgroundResource(R.drawable.shape_stroke_blue);
			}
			return convertView;
		}

	}

	public class DateHolder {
		public ImageView chk;
		public TextView txt;
		public RelativeLayout layout;
	}

}
