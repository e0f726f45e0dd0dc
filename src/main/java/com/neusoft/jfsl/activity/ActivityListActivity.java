/*
 * Shows a pull-to-refresh list of activity groups, each with a formatted time and up to four
 * linked entries. A worker thread fetches an ActivityListResponse with the current user's token
 * and posts REQ_SUCC or REQ_FAILED to RequestHandler. The handler swaps in the new list, stops the
 * refresh and closes the loading dialog that REQ_SHOW_WAIT opened. Every list row holds five
 * children built in code: one main row with a centered image and caption, then four plain rows.
 * getView fills, shows or hides these by index so reused rows can be rebound. Tapping an entry
 * converts its stored target URL into an Intent through StringUtils and starts it, passing the
 * entry title as the "title" extra.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.ActivityInfo;
import com.neusoft.jfsl.api.model.ActivityInfo.ActivityInfoItem;
import com.neusoft.jfsl.api.request.ActivityListRequest;
import com.neusoft.jfsl.api.response.ActivityListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AsyncImageView;
import com.neusoft.jfsl.view.AsyncImageView.OnFinishListener;
import com.neusoft.jfsl.view.XListView.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityListActivity extends TitleActivity{

	private XListView lv;
	private ArrayList<ActivityInfo> activities;
	private MyAdapter adapter;
	
	/**
	 * Message.what codes for RequestHandler; REQ_SHOW_DIMISS is posted by the REQ_SUCC case
	 * itself.
	 */
	private final static int REQ_SHOW_DIMISS = -4;
	private final static int REQ_SHOW_WAIT = -3;
	private final static int REQ_FAILED = -2;
	private final static int REQ_SUCC = -1;
	private int padding20;
	private int padding10;
	private int padding5;
	
	/**
	 * Ids given to the generated children. Every row reuses the same ids, so lookups go through
	 * the SubItemHolder tag instead.
	 */
	private final int photo_id = 10010;
	private final int textview_id = 10011;
	
	private RequestHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		lv = (XListView)findViewById(R.id.listview);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// Pull-up loading is off, and onLoadMore does nothing, so only the first page is ever
		// shown.
		lv.setFooterLoadOnPull(false);
		lv.setXListViewListener(new ListViewListener());
		handler = new RequestHandler(this);
		
		padding20 = Util.dip2px(this, 20);
		padding10 = Util.dip2px(this, 10);
		padding5 = Util.dip2px(this, 5);
		// Queued before the request starts, so the dialog opens once onCreate returns and the main
		// looper handles the message.
		handler.sendMessage(handler.obtainMessage(REQ_SHOW_WAIT));
		requestData();
	}
	
	@Override
	protected void onDestroy() {
		Util.closeDialog();
		super.onDestroy();
	}

	/**
	 * Each call starts its own thread; a refresh while a request is in flight lets both post their
	 * results, and the later one wins.
	 */
	private void requestData()
	{
		new Thread(new Runnable(){


			@Override
			public void run() {
				ActivityListRequest req = new ActivityListRequest();
				// Needs a logged-in user; the token is read outside the try block.
				User user = ((JfslApplication)getApplication()).getCurrentUser();
				req.setToken(user.getToken());
				
				try {
					// When execute throws, processResp is skipped and REQ_FAILED is posted instead.
					processResp(DefaultHttpApiClient.getDefaulRestApiClient().execute(req));
				} catch (HttpApiException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(REQ_FAILED));
				}
			}
			
			private void processResp(final ActivityListResponse resp)
			{
				// Only code 0 counts as success here. A non-zero code or a null response is posted
				// as REQ_FAILED with no payload.
				Message msg = handler.obtainMessage(REQ_SUCC, null);
				if(resp != null)
				{
					if(resp.getCode() == 0)
					{
						msg.what = REQ_SUCC;
						msg.obj = resp;
					}
					else
					{
						msg.what = REQ_FAILED;
					}
				}
				else
				{
					msg.what = REQ_FAILED;
				}
				handler.sendMessage(msg);
			}
			
		}).start();
	}
	
	/**
	 * Builds the main row: a full-width container, a centered image with a placeholder, and a
	 * white caption pinned to the bottom on a 70% black band. Its views are kept in a
	 * SubItemHolder tag so getView can rebind them without lookups.
	 */
	private RelativeLayout createMainItem()
	{
		RelativeLayout rl = new RelativeLayout(getBaseContext());
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		rl.setLayoutParams(ll);
		rl.setPadding(padding10, padding10, padding10, padding10);
		AsyncImageView iv = new AsyncImageView(getBaseContext());
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iv.setImageResource(R.drawable.no_img_h);
		iv.setId(photo_id);
		iv.setLayoutParams(imageParam);
		rl.addView(iv);
		
		TextView tv = new TextView(getBaseContext());
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tv.setId(textview_id);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setBackgroundColor(getResources().getColor(R.color.transparent_70_black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setPadding(padding5, padding5, padding5, padding5);
		tv.setLayoutParams(textParam);
		rl.addView(tv);
		SubItemHolder holder = new SubItemHolder();
		holder.iv = iv;
		holder.tv = tv;
		rl.setTag(holder);
		rl.setOnClickListener(new ActivityOnClickListener());
		return rl;
	}
	
	/**
	 * Builds a plain row: the title on the left, centered vertically, with the image on the right.
	 */
	private RelativeLayout createItem()
	{
		RelativeLayout rl = new RelativeLayout(getBaseContext());
		rl.setPadding(padding20, padding20, padding20, padding20);
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		TextView tv = new TextView(getBaseContext());
		tv.setTextColor(getResources().getColor(android.R.color.black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setId(textview_id);
		rl.addView(tv, titleParam);
		AsyncImageView iv = new AsyncImageView(getBaseContext());
		RelativeLayout.LayoutParams imageviewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iv.setId(photo_id);
		imageviewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rl.addView(iv, imageviewParam);
		SubItemHolder holder = new SubItemHolder();
		holder.iv = iv;
		holder.tv = tv;
		rl.setTag(holder);
		rl.setOnClickListener(new ActivityOnClickListener());
		return rl;
	}
	
	private class ActivityOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0) {
			// targetUrl is only set when getView binds the row; when no Intent comes back, nothing
			// happens.
			String targetUrl = ((SubItemHolder)arg0.getTag()).targetUrl;
			Intent intent = StringUtils.getIntentFromString(ActivityListActivity.this, targetUrl);
			if (intent != null) {
				intent.putExtra("title", ((SubItemHolder)arg0.getTag()).tv.getText().toString());
				startActivity(intent);
			}

		}
		
	}

	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			requestData();
		}

		@Override
		public void onLoadMore() {
		}

	}
	
	static class Holder {
		TextView datetime;
		LinearLayout ll;
	}
	
	static class SubItemHolder
	{
		AsyncImageView iv;
		TextView tv;
		String targetUrl;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * One formatter and one Date are reused for every getView call, which is safe only because
		 * all calls come on the main thread.
		 */
		private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		private Date d;
		public MyAdapter()
		{
			formatter.setTimeZone(TimeZone.getDefault());
			d = new Date();
		}
		

		@Override
		public int getCount() {
			// Shows no rows until the first successful response replaces the null list.
			return activities == null ? 0 : activities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private void addStandardSubViews(LinearLayout ll)
		{
			ll.addView(createMainItem(), 0);
			ll.addView(createItem(), 1);
			ll.addView(createItem(), 2);
			ll.addView(createItem(), 3);
			ll.addView(createItem(), 4);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row always gets exactly five children so the index-based binding below works.
			// The titles set here are overwritten by that binding, which also stores the target
			// URLs.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.info_list_item, null);
				Holder h = new Holder();
				convertView.setTag(h);
				h.datetime = (TextView)convertView.findViewById(R.id.datetime);
				h.ll = (LinearLayout)convertView.findViewById(R.id.layout);
				ArrayList<ActivityInfoItem> items = activities.get(position).getItems();
				// The group time is a string of epoch milliseconds; Long.valueOf throws if it is
				// not numeric.
				d.setTime(Long.valueOf(activities.get(position).getTime()));
				h.datetime.setText(formatter.format(d));
				
				if(items.size() == 0)
				{
					// An empty group still gets all five children, so the view can later be reused
					// for a non-empty group.
					addStandardSubViews(h.ll);
					h.ll.setVisibility(View.GONE);
					return convertView;
				}
				
				//TODO 顺序可能错乱的问题
				RelativeLayout r1 = createMainItem();
				h.ll.addView(r1, 0);
				RelativeLayout r2 = createItem(); //无主图的情况
				h.ll.addView(r2, 1);
				ActivityInfoItem aii = items.get(0);
				if(aii.isMain())
				{
					SubItemHolder sih = (SubItemHolder)r1.getTag();
					sih.tv.setText(aii.getTitle());
					r2.setVisibility(View.GONE);
				}
				else
				{
					SubItemHolder sih = (SubItemHolder)r2.getTag();
					sih.tv.setText(aii.getTitle());
					r1.setVisibility(View.GONE);
				}
				
				// Adds plain rows at indexes 2 to 4, which completes the five children.
				for(int i = 1; i < 4; i++)
				{
					RelativeLayout rl = createItem();
					SubItemHolder sih = (SubItemHolder)rl.getTag();
					if(i >= items.size())
					{
						rl.setVisibility(View.GONE);
					}
					else
					{
						ActivityInfoItem aiii = items.get(i);
						sih.tv.setText(aiii.getTitle());
					}
					h.ll.addView(rl, i + 1);
				}
			}

			// 新建和复用的视图都在这里绑定数据
			Holder h = (Holder)convertView.getTag();
			d.setTime(Long.valueOf(activities.get(position).getTime()));
			h.datetime.setText(formatter.format(d));
			ArrayList<ActivityInfoItem> items = activities.get(position).getItems();
			if(items.size() == 0)
			{
				h.ll.setVisibility(View.GONE);
				return convertView;
			}
			else
			{
				h.ll.setVisibility(View.VISIBLE);
			}
			//TODO 顺序错乱的问题，在item有变化的情况下 没有做出变化
			ActivityInfoItem item0 = items.get(0);
			// Child 0 is the main row, children 1 to 4 plain rows. A main (or null) item0 leaves
			// child i for item i; a plain item0 takes child 1 and moves items 1 to 3 down by one.
			int shift = 0;
			// A null first item hides the main slot.
			if(item0 == null)
			{
				h.ll.getChildAt(0).setVisibility(View.GONE);
			}
			else if(item0.isMain())
			{
				RelativeLayout rl = (RelativeLayout)h.ll.getChildAt(0);
				SubItemHolder sih = (SubItemHolder)rl.getTag();
				sih.tv.setText(item0.getTitle());
				sih.targetUrl = item0.getTargetUrl();
				rl.setVisibility(View.VISIBLE);
				sih.iv.setDefaultImage(R.drawable.no_img_h);
				// The downloaded bitmap is set as the view's background drawable.
				sih.iv.setOnFinishListener(new OnFinishListener() {
					public void onFinish(View src, Bitmap bmp) {
						Drawable d = new BitmapDrawable(bmp);
						ImageView iv = (ImageView) src;
						iv.setBackgroundDrawable(d);
					}
				});
				sih.iv.load(item0.getImageUrl());
			}
			else
			{
				RelativeLayout rl = (RelativeLayout)h.ll.getChildAt(1);
				SubItemHolder sih = (SubItemHolder)rl.getTag();
				sih.tv.setText(item0.getTitle());
				sih.targetUrl = item0.getTargetUrl();
				rl.setVisibility(View.VISIBLE);
				h.ll.getChildAt(0).setVisibility(View.GONE);
				shift = 1;
				sih.iv.setOnFinishListener(new OnFinishListener() {
					public void onFinish(View src, Bitmap bmp) {
						Drawable d = new BitmapDrawable(bmp);
						ImageView iv = (ImageView) src;
						iv.setBackgroundDrawable(d);
					}
				});
				sih.iv.load(item0.getImageUrl());
			}
			
			// Slots past the item count are hidden; with 2 items, the slots for items 2 and 3 are hidden.
			for(int i = 1; i < 4; i++)
			{
				if(i >= items.size())
				{
					h.ll.getChildAt(i + shift).setVisibility(View.GONE);
				}
				else
				{
					RelativeLayout rl = (RelativeLayout)h.ll.getChildAt(i + shift);
					SubItemHolder sih = (SubItemHolder)rl.getTag();
					ActivityInfoItem aiii = items.get(i);
					sih.tv.setText(aiii.getTitle());
					sih.targetUrl = aiii.getTargetUrl();
					rl.setVisibility(View.VISIBLE);
					sih.iv.setOnFinishListener(new OnFinishListener() {
						public void onFinish(View src, Bitmap bmp) {
							Drawable d = new BitmapDrawable(bmp);
							ImageView iv = (ImageView) src;
							iv.setBackgroundDrawable(d);
						}
					});
					sih.iv.load(aiii.getImageUrl());
				}
			}
			// The plain row left over after item 3 stays hidden.
			if(shift == 0)
			{
				h.ll.getChildAt(4).setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	
	static class RequestHandler extends Handler
	{
		
		private WeakReference<ActivityListActivity> activity;
		
		public RequestHandler(ActivityListActivity ac)
		{
			activity = new WeakReference<ActivityListActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every case runs on the main looper, so it may touch the list and adapter directly.
			switch(msg.what)
			{
				case REQ_SHOW_WAIT:
					ActivityListActivity thisActivity = activity.get();
					if(thisActivity != null)
					{
						Util.showProgressDialog(thisActivity, thisActivity.getResources().getString(R.string.data_loading));
					}
					break;
				case REQ_SUCC:
					ActivityListResponse resp = (ActivityListResponse)msg.obj;
					thisActivity = activity.get();
					if(thisActivity != null)
					{
						thisActivity.lv.stopRefresh();
						// Replaces the whole list, then posts REQ_SHOW_DIMISS so the dialog closes
						// after the adapter is notified.
						thisActivity.activities = resp.getActivities();
						thisActivity.adapter.notifyDataSetChanged();
						thisActivity.handler.sendMessage(thisActivity.handler.obtainMessage(REQ_SHOW_DIMISS));
					}
					break;
				case REQ_SHOW_DIMISS:
					// Util.closeDialog needs no activity, so this case runs even after the
					// activity is gone.
					Util.closeDialog();
					break;
				// On failure the dialog is closed and the refresh stopped, and the list keeps its current data.
				case REQ_FAILED:
					//TODO 处理失败后的情况
					thisActivity = activity.get();
					if(thisActivity != null)
					{
						thisActivity.lv.stopRefresh();
					}
					Util.closeDialog();
					break;
					
			}
		}
		
	}
}
