/*
 * Shows a four-tab collective-shopping screen with a title bar sized from the display, and
 * switches tabs by tapping or by horizontal flings. Each tab is backed by its own child activity,
 * started from an Intent. onCreate sizes the views, then adds the tabs in index order; the tap
 * handlers and the fling handler both rely on that order. Every touch passes through
 * dispatchTouchEvent to TabHostTouch, which moves at most one tab per fling. currentTabID is
 * shared by onTabChanged and the fling handler.
 */
package com.neusoft.jfsl.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.ShareUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AnimationTabHost;

public class CollShoppingMainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	private GestureDetector tabGestureDetector;
	private int currentTabID = 0;
	/**
	 * Points at the most recently created instance and is returned by getInstance; onCreate
	 * replaces it.
	 */
	private static CollShoppingMainActivity _mSelf;
	private ImageView mRtnBtn;
	private ImageView mMoreBtn;
	private int deviceHeight;
	private int deviceWidth;
	private RelativeLayout titleBar;
	private TextView districName;
	public static CollShoppingMainActivity getInstance() {
		return _mSelf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps a single live instance: a different earlier instance still referenced here is
		// finished before this one takes its place.
		if (_mSelf != null && _mSelf != this)
			_mSelf.finish();
		_mSelf = this;

		setContentView(R.layout.collective_shopping_tab_main);
		Util.setDeviceWidthHeight(this);
		ShareUtils.regToWX(getApplicationContext());
		// Runs on every onCreate; starting a service that is already running sends it another
		// start command rather than creating a second copy.
		startService(new Intent(this, MessagePushService.class));
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		deviceHeight = wm.getDefaultDisplay().getHeight();
		deviceWidth = wm.getDefaultDisplay().getWidth();
		// The dimension resource is only a fallback: with a known display height the bar is one
		// eleventh of it, e.g. 1920 px gives 174 px after integer division.
		int titleBarHeight = (int) this.getResources().getDimension(R.dimen.title_bar_height);
		if (deviceHeight != 0) {
			titleBarHeight = deviceHeight / 11;
		}
		titleBar = (RelativeLayout) findViewById(R.id.title_bar_coll);
		titleBar.setBackgroundColor(Color.rgb(248, 248, 248));
		mRtnBtn = (ImageView) titleBar.findViewById(R.id.btn_rtn_mycoll);
		mRtnBtn.setImageResource(R.drawable.btn_back);
		mRtnBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The back button is a square of deviceWidth/17.7, e.g. 1080 px wide gives 61 px after
		// truncation; the more button below uses /14.5, giving 74 px.
		mRtnBtn.getLayoutParams().height = (int) (deviceWidth / 17.7);
		mRtnBtn.getLayoutParams().width = (int) (deviceWidth / 17.7);
		RelativeLayout.LayoutParams rtnp = (RelativeLayout.LayoutParams) mRtnBtn.getLayoutParams();
		// setMargins takes raw pixels, so these offsets do not scale with screen density.
		rtnp.setMargins(7, 0, 0, 0);
		
		mMoreBtn = (ImageView) titleBar.findViewById(R.id.btn_more_mycoll);
		mMoreBtn.setImageResource(R.drawable.btn_title_my_coll);
		mMoreBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMoreBtn.getLayoutParams().height= (int) (deviceWidth / 14.5);
		mMoreBtn.getLayoutParams().width = (int) (deviceWidth / 14.5);
		
		RelativeLayout.LayoutParams morep = (RelativeLayout.LayoutParams) mMoreBtn.getLayoutParams();
		morep.setMargins(0, 0, 16, 0);
		
		mRtnBtn.setVisibility(View.VISIBLE);
		mMoreBtn.setVisibility(View.VISIBLE);
		districName = (TextView) titleBar.findViewById(R.id.distric_name_mycoll);
		districName.setText(this.getResources().getString(R.string.coll_title));
		districName.setCompoundDrawables(null, null, null, null);
		// Replaces the bar's layout params with full-width params of the computed height, so a
		// height set earlier in the layout does not apply.
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,titleBarHeight));
		
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setOnTabChangedListener(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,titleBarHeight);
		// The tab strip gets the title bar's height and aligns its bottom edge with the bar's
		// bottom edge.
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.title_bar_coll);
		mTabWidget.setLayoutParams(rlp);
		mTabWidget.getHeight();
		// Icon size comes from the display, e.g. 1920x1080 gives 83 px wide by 53 px high; this
		// one params object is shared by all four icons, so changing it resizes every icon.
		int h=(int) (deviceHeight/36); 
		int w=(int) (deviceWidth/13); 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
		lp.gravity=Gravity.CENTER_HORIZONTAL;

		View Tab0 = LayoutInflater.from(this).inflate(R.layout.colletive_shopping_tab_item, null);
		Tab0.findViewById(R.id.line).setVisibility(View.VISIBLE);
		TextView text0 = (TextView) Tab0.findViewById(R.id.tab_label);
		text0.setText(getString(R.string.coll_all));
		text0.setTextSize(13);
		ImageView img0 = (ImageView) Tab0.findViewById(R.id.tab_img);
		img0.setImageResource(R.drawable.tab_coll_shop_all_selector);
		img0.setLayoutParams(lp);

		View Tab1 = LayoutInflater.from(this).inflate(R.layout.colletive_shopping_tab_item, null);
		Tab1.findViewById(R.id.line).setVisibility(View.VISIBLE);
		TextView text1 = (TextView) Tab1.findViewById(R.id.tab_label);
		text1.setText(getString(R.string.coll_underway));
		text1.setTextSize(13);
		ImageView img1 = (ImageView) Tab1.findViewById(R.id.tab_img);
		img1.setImageResource(R.drawable.tab_coll_shop_doing_selector);
		img1.setLayoutParams(lp);
		
		View Tab2 = LayoutInflater.from(this).inflate(R.layout.colletive_shopping_tab_item, null);
		Tab2.findViewById(R.id.line).setVisibility(View.VISIBLE);
		TextView text2 = (TextView) Tab2.findViewById(R.id.tab_label);
		text2.setText(getString(R.string.coll_warm_up));
		text2.setTextSize(13);
		ImageView img2 = (ImageView) Tab2.findViewById(R.id.tab_img);
		img2.setImageResource(R.drawable.tab_coll_shop_prepare_selector);
		img2.setLayoutParams(lp);
		
		View Tab3 = LayoutInflater.from(this).inflate(R.layout.colletive_shopping_tab_item, null);
		Tab3.findViewById(R.id.line).setVisibility(View.VISIBLE);
		TextView text3 = (TextView) Tab3.findViewById(R.id.tab_label);
		text3.setText(getString(R.string.coll_end));
		text3.setTextSize(13);
		ImageView img3 = (ImageView) Tab3.findViewById(R.id.tab_img);
		img3.setImageResource(R.drawable.tab_coll_shop_end_selector);
		img3.setLayoutParams(lp);

		// Tags "0" to "3" follow the add order, which fixes the indices used by the click
		// listeners and by the fling handler.
		setIndicator(Tab0, "0", new Intent(this, CollShoppingAllActivity.class));
		setIndicator(Tab1, "1", new Intent(this, CollShoppingDoingActivity.class));
		setIndicator(Tab2, "2", new Intent(this, CollShoppingPrepareActivity.class));
		setIndicator(Tab3, "3", new Intent(this, CollShoppingEndActivity.class));
		
		// A custom listener on the indicator replaces the widget's default tap handling, so the
		// listener must call setCurrentTab itself; a tap on the tab that is already selected also
		// broadcasts a per-tab action with a tabId extra, because reselecting the current tab
		// changes nothing.
		Tab0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTabHost.getCurrentTab()==0){
					Intent intent=new Intent();
					intent.setAction("coll_shopping_main_tab0");
					intent.putExtra("tabId", "COLLSHOPINGTAB0");
					// A null permission means receivers need no permission to get this broadcast.
					sendBroadcast(intent,null);
				}
		        mTabHost.setCurrentTab(0); 
			}
		});
		Tab1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTabHost.getCurrentTab()==1){
					Intent intent=new Intent();
					intent.setAction("coll_shopping_main_tab1");
					intent.putExtra("tabId", "COLLSHOPINGTAB1");
					sendBroadcast(intent,null);
				}
				 mTabHost.setCurrentTab(1); 
			}
		});
		Tab2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTabHost.getCurrentTab()==2){
					Intent intent=new Intent();
					intent.setAction("coll_shopping_main_tab2");
					intent.putExtra("tabId", "COLLSHOPINGTAB2");
					sendBroadcast(intent,null);
				}
				 mTabHost.setCurrentTab(2); 
			}
		});
		Tab3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTabHost.getCurrentTab()==3){
					Intent intent=new Intent();
					intent.setAction("coll_shopping_main_tab3");
					intent.putExtra("tabId", "COLLSHOPINGTAB3");
					sendBroadcast(intent,null);
				}
				 mTabHost.setCurrentTab(3); 
			}
		});

		// 加载动画
		mTabHost.setOpenAnimation(true);
		// Brings currentTabID in line with the host's selected tab before any fling; the "0"
		// argument is not read.
		onTabChanged("0");

		// The detector is attached to no view; it receives events only through dispatchTouchEvent.
		tabGestureDetector = new GestureDetector(new TabHostTouch());
		
		mRtnBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMoreBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), AboutMeCollectivePurchaseActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setIndicator(View v, String key, Intent contentIntent) {
		// The key becomes the tab tag; the intent's activity is started as the tab's content when
		// the tab is shown.
		mTabHost.addTab(mTabHost.newTabSpec(key).setIndicator(v).setContent(contentIntent));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Takes the index from the host and ignores the tag passed in.
		currentTabID = mTabHost.getCurrentTab();
	}

	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A distance in raw pixels, used both to reject vertical flings and to recognise
		 * horizontal ones.
		 */
		private static final int ON_TOUCH_DISTANCE = 120;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that moves 120 px or more up or down is not treated as a tab swipe, so
			// vertical scrolling does not change tabs.
			if (e2.getY() - e1.getY() >= ON_TOUCH_DISTANCE) {
				return false;
			}
			if (e1.getY() - e2.getY() >= ON_TOUCH_DISTANCE) {
				return false;
			}
			// A swipe to the right selects the previous tab, e.g. from tab 0 it gives -1 and
			// returns false.
			if (e2.getX() - e1.getX() >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() - 1;

				if (currentTabID < 0) {
					return false;
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() + 1;
				// From the last tab (3) a left swipe gives 4, which is not greater than the count,
				// so the clamp below brings it back to 3 and the method returns false.
				if (currentTabID > mTabHost.getTabCount()) {
					return false;
				}
			}

			// If neither horizontal branch matched, currentTabID keeps its last synced value and
			// is only clamped here.
			if (currentTabID >= mTabHost.getTabCount()) {
				currentTabID = mTabHost.getTabCount() - 1;
			}

			if (currentTabID < 0) {
				currentTabID = 0;
			}

			// Returns true only when the selection really changes, and that return value drives
			// dispatchTouchEvent.
			if (mTabHost.getCurrentTab() != currentTabID) {
				mTabHost.setCurrentTab(currentTabID);
				return true;
			} else {
				return false;
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (tabGestureDetector.onTouchEvent(event)) {
			// Once a fling has switched tabs, the event is turned into a cancel before normal
			// dispatch, so child views drop the gesture instead of handling it as a tap or the end
			// of a scroll.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}
}
