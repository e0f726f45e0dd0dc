/*
 * Builds the home screen: an auto-advancing image carousel with indicator dots, a countdown clock,
 * and four content blocks, all filled from five HTTP requests. refreshData fills five request
 * objects with the current user's token and district id and starts one worker thread per request.
 * Each worker stores its payload in a field, hands UI work to the main thread through mHandler or
 * a posted Runnable, and always sends REQUEST_END; after five of them the loading dialog and
 * pull-to-refresh close, and any failure shows the placeholders and a toast. Two timers drive the
 * screen: one advances the carousel every five seconds through handler2, and one ticks the
 * countdown once a second through handler. A static reference keeps one live instance, and a
 * broadcast receiver reloads everything when the district changes.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.HomePageActivityModel;
import com.neusoft.jfsl.api.model.HomePageAdvertisiModel;
import com.neusoft.jfsl.api.model.HomePageCollModel;
import com.neusoft.jfsl.api.model.HomePagePromotionModel;
import com.neusoft.jfsl.api.request.HomePageActivity1Request;
import com.neusoft.jfsl.api.request.HomePageActivity2Request;
import com.neusoft.jfsl.api.request.HomePageAdvertisiRequest;
import com.neusoft.jfsl.api.request.HomePageCollRequest;
import com.neusoft.jfsl.api.request.HomePagePromotionRequest;
import com.neusoft.jfsl.api.response.HomePageActivity1Response;
import com.neusoft.jfsl.api.response.HomePageActivity2Response;
import com.neusoft.jfsl.api.response.HomePageAdvertisiResponse;
import com.neusoft.jfsl.api.response.HomePageCollResponse;
import com.neusoft.jfsl.api.response.HomePagePromotionResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.message.model.ServiceSortListItem;
import com.neusoft.jfsl.utils.JfslJsonUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RefreshableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 主页面
 * 
 */
public class HomePageActivity extends TitleActivity implements
		RefreshableView.RefreshListener {

	/**
	 * Pull-to-refresh container; this activity is its listener, and finishRefresh is called when
	 * all five requests have finished and again on every resume.
	 */
	private RefreshableView mRefreshableView;

	/**
	 * Most recently created instance; onCreate finishes any older one, and onDestroy clears the
	 * reference only when it still points at the instance being destroyed.
	 */
	private static HomePageActivity mSelf = null;

	/**
	 * Returns the live home page, or null before the first onCreate and after the current instance
	 * is destroyed.
	 */
	public static HomePageActivity getInstence() {
		return mSelf;
	}

	private Context mContext;
	/**
	 * Carousel pager; its adapter is replaced by setMessage on every load that returns at least
	 * one ad.
	 */
	private ViewPager viewPager;
	private GestureDetector mGestureDetector;
	private LinearLayout viewpagerOutLy;
	/**
	 * Indicator dots, one per ad rather than one per carousel page; changeImage marks exactly one
	 * as current and the grid adapter draws them.
	 */
	public List<MyPoint> list;
	public MyPoint myPoint;
	/**
	 * Shows the dots in a single row; setMessage sets its column count to the number of dots.
	 */
	private GridView gridView;
	/**
	 * Six digit views for the countdown, two per unit; setShowTime writes one character into each
	 * on every tick.
	 */
	private TextView hours1;
	private TextView hours2;
	private TextView minutes1;
	private TextView minutes2;
	private TextView seconds1;
	private TextView seconds2;

	/**
	 * Fixed image slots: four navigation icons, four coll images, three promotion images and three
	 * images per activity block; setSizeForView sizes them and the init methods fill them and
	 * attach their clicks.
	 */
	private ImageView mInformationImg;
	private ImageView mTelephoneImg;
	private ImageView mSupermarkImg;
	private ImageView mLifeImg;
	private ImageView mColl_img1;
	private ImageView mColl_img2;
	private ImageView mColl_img3;
	private ImageView mColl_img4;
	private ImageView mAd_img1;
	private ImageView mAd_img2;
	private ImageView mAd_img3;
	private ImageView mActivity1_img1;
	private ImageView mActivity1_img2;
	private ImageView mActivity1_img3;
	private ImageView mActivity2_img1;
	private ImageView mActivity2_img2;
	private ImageView mActivity2_img3;
	private TextView mCollTitile;
	private TextView mActivity1Title;
	private TextView mActivity2Title;

	/**
	 * Position most recently built by VpAdapter.instantiateItem; only written there.
	 */
	private int mViewPosition;
	private VpAdapter mVpAdapter;

	/**
	 * Padding sizes derived from the screen width in setSizeForView: width/64, width/40 and
	 * width/32, e.g. 16, 27 and 33 pixels on a 1080-pixel-wide screen.
	 */
	private int mMargin_10;
	private int mMargin_16;
	private int mMargin_20;

	/**
	 * Screen width in pixels, read in setSizeForView; every view size on this page is a fraction
	 * of it.
	 */
	private int mDeviceWidth;
	/**
	 * Scratch values reused by every sizing step; each step overwrites them before use, so they
	 * only hold the size computed last.
	 */
	private int mImgHeight;
	private int mImgWidth;

	/**
	 * What codes for mHandler: show or close the loading dialog, build the carousel once ads
	 * arrive, and count finished requests.
	 */
	private final int MSG_SHOW_WAIT_DIALOG = 10;
	private final int MSG_CLOSE_WAIT_DIALOG = 11;
	private final int INIT_VIEWPAGER_AND_GRIDVIEW = 12;
	private final int REQUEST_END = 13;
	/**
	 * Number of REQUEST_END messages seen in the current load; reaching 5, one per worker thread,
	 * closes the load and resets it to 0.
	 */
	private int mRequestCount = 0;
	/**
	 * Count of requests in the current load that threw or returned no payload; incremented by the
	 * worker threads, read and reset by mHandler on the fifth REQUEST_END.
	 */
	private int mNetConnError = 0;

	/**
	 * What code a worker posts to mHandler when the server answers with a non-zero code, with the
	 * server's message as obj.
	 */
	private final int TOKEN_IS_INVALID = -1;

	/**
	 * One listener and one option set shared by every network image on the page, so the fade-in
	 * bookkeeping covers all slots at once.
	 */
	private BigPicDisplayListener mBigPicDisplayListener;
	private DisplayImageOptions bigOptions;
	private ImageLoader bigImageLoader;

	/**
	 * Placeholder layouts; each block switches between its content layout and one of these
	 * depending on whether its request returned content.
	 */
	private LinearLayout content1_no_data_ly;
	private LinearLayout content2_no_data_ly;
	private LinearLayout content3_no_data_ly;
	private LinearLayout content4_no_data_ly;
	private RelativeLayout content1_layout;
	private RelativeLayout content2_layout;
	private RelativeLayout content3_layout;
	private RelativeLayout content4_layout;
	/**
	 * Placeholder images, sized by the matching set...NoDataLayoutParams method; when the server
	 * sends a default entry its image is loaded into them.
	 */
	private ImageView collNoDataImg;
	private ImageView content2NoDataImg;
	private ImageView content3NoDataImg;
	private ImageView content4NoDataImg;

	// data object
	private HomePageAdvertisiRequest mAdvertisiRequest = new HomePageAdvertisiRequest();
	/**
	 * Request objects, including the ad request above, are created once and reused for every load;
	 * refreshData overwrites token and id before starting each thread.
	 */
	private HomePageCollRequest mCollRequest = new HomePageCollRequest();
	private HomePagePromotionRequest mPromotionRequest = new HomePagePromotionRequest();
	private HomePageActivity1Request mActivity1Request = new HomePageActivity1Request();
	private HomePageActivity2Request mActivity2Request = new HomePageActivity2Request();
	/**
	 * Ads backing the carousel; replaced only when a response with code 0 carries at least one ad,
	 * and read by carousel clicks using the page tag modulo its size.
	 */
	private ArrayList<HomePageAdvertisiModel> mAdvertisiList = new ArrayList<HomePageAdvertisiModel>();
	/**
	 * Latest payloads for the four content blocks, set by the worker threads and read both by the
	 * posted init runnables and by click listeners at tap time, so taps follow the most recent
	 * load.
	 */
	private HomePageCollModel mCollList;
	private HomePagePromotionModel mPromotionList;
	private HomePageActivityModel mActivity1List;
	private HomePageActivityModel mActivity2List;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private DistrictChangeBroadcastReceiver receiver;
	/**
	 * Carousel page views built by setMessage; null until the first ad response arrives, which is
	 * why setTimer checks the adapter before reading it.
	 */
	private List<ImageView> ImageList;
	/**
	 * Carousel auto-advance timer, null when stopped. Cancelled on touch, refresh and pause, and
	 * recreated by setTimer.
	 */
	private Timer timer = null;
	/**
	 * One-second countdown ticker, null when stopped. Restarted for every coll response and
	 * cancelled when the countdown reaches zero.
	 */
	private Timer timerCountDown = null;

	/**
	 * Main-thread handler for the carousel: CHANGEIMAGE moves the current dot to page arg1,
	 * NOTIFICHANGE redraws the dots, and CHANGEVIEWPAGE, sent from the timer thread, advances the
	 * pager one page. The timer thread cannot touch views itself, so it posts here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGEIMAGE) {
				changeImage(msg.arg1);
			}
			if (msg.what == NOTIFICHANGE) {
				mGridViewAdapter.notifyDataSetChanged();
			}

			if (msg.what == CHANGEVIEWPAGE) {
				// With two or more ads the adapter count is Integer.MAX_VALUE, so adding one keeps
				// moving forward instead of wrapping back to page 0.
				currentnum = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(currentnum);
			}
		}
	};

	/**
	 * Countdown tick handler: each what-1 message from timerCountDown removes one second from diff
	 * and redraws the clock on the main thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				diff = diff - 1;
				// Example: diff 3 becomes 2, 1 and 0 on three ticks, each shown; the next tick
				// makes it -1, which is clamped to 0 and shown as 00:00:00, then the ticker is
				// stopped and cleared so a later setTimerCountDown can start a new one.
				if (diff >= 0) {
					setShowTime();
				} else {
					diff = 0;
					setShowTime();
					if (null != timerCountDown) {
						timerCountDown.cancel();
						timerCountDown.purge();
						timerCountDown = null;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Main-thread handler for the load cycle; worker threads post here so every view change
	 * happens on the UI thread.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WAIT_DIALOG:
				// If showing the dialog throws, any dialog left open is closed instead of letting
				// the exception escape.
				try {
					Util.showProgressDialog(HomePageActivity.this,
							getResources().getString(R.string.data_loading));
				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				mRefreshableView.finishRefresh();
				break;
			case INIT_VIEWPAGER_AND_GRIDVIEW:
				// setMessage must run first: it builds ImageList and sets the adapter, both of
				// which setTimer checks before starting auto-advance.
				setMessage();
				initViewPagerAndGridView();
				setTimer();
				break;
			case REQUEST_END:
				mRequestCount++;
				// 5 equals the number of worker threads refreshData starts; each sends exactly one
				// REQUEST_END whether it succeeded or not, so the dialog closes only after the
				// slowest request.
				if (mRequestCount == 5) {
					Util.closeDialog();
					mRefreshableView.finishRefresh();
					// Any failed request shows all four placeholders and a toast, and restarts
					// auto-advance when a carousel from an earlier load exists.
					if (mNetConnError > 0) {
						setCollNoDataLayoutParams();
						setcontent2NoDataLayoutParams();
						setcontent3NoDataLayoutParams();
						setcontent4NoDataLayoutParams();
						Util.toastMessage(HomePageActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
						setTimer();
					}
					// Both counters return to zero so the next refreshData starts a fresh count.
					mRequestCount = 0;
					mNetConnError = 0;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mSelf != null && mSelf != this) {
			// 不等于 this 则直接向前关闭
			mSelf.finish();
			mSelf = null;
		}
		mSelf = this;
		mContext = this;

		// The no-title feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_page);
		// Both actions are registered, but DistrictChangeBroadcastReceiver reacts only to the
		// district change.
		receiver = new DistrictChangeBroadcastReceiver();
		IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction("broad_change_district");
		fileFilter.addAction("neighbor_search");
		registerReceiver(receiver, fileFilter);

		// findView fills the view fields that the sizing and listener steps use; refreshData comes
		// last so the first load starts with the placeholders already sized and visible.
		findView();
		setSizeForView();
		setListener();
		refreshData();
	}


	/**
	 * 初始化viewPager和gridView
	 */
	private void initViewPagerAndGridView() {
		// 设置ViewPager滑动监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Runs after every carousel rebuild: selecting a page moves the current dot
					// through handler2, settling restarts auto-advance, and touching the pager
					// stops it.
					@Override
					public void onPageSelected(int position) {
						Message message = handler2.obtainMessage();
						message.what = CHANGEIMAGE;
						message.arg1 = position;
						handler2.sendMessage(message);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						System.out.println("onPageScrolled");
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// 2 is ViewPager.SCROLL_STATE_SETTLING: once the user lets go and the
						// pager settles, auto-advance resumes; setTimer does nothing if a timer is
						// already running.
						if (arg0 == 2) {
							setTimer();
						}
						System.out.println("onPageScrollStateChanged");
					}
				});

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener());
		// Touching the pager broadcasts viewPagerInTouch and stops auto-advance; returning false
		// leaves the event to the pager so swiping still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				Intent mIntent;
				mIntent = new Intent();
				mIntent.setAction("viewPagerInTouch");
				sendBroadcast(mIntent, null);
				mGestureDetector.onTouchEvent(arg1);
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				return false;
			}
		});
		viewpagerOutLy = (LinearLayout) findViewById(R.id.viewpager_out_ly);
		// Touching the area around the pager broadcasts viewPagerOutTouch, again without consuming
		// the event.
		viewpagerOutLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent mIntent;
				mIntent = new Intent();
				mIntent.setAction("viewPagerOutTouch");
				sendBroadcast(mIntent, null);
				return false;
			}
		});
	}

	/**
	 * 上下拉刷新监听
	 */
	public void onRefresh(RefreshableView view) {
		// The carousel timer stops before reloading; it restarts through
		// INIT_VIEWPAGER_AND_GRIDVIEW when new ads arrive, or through REQUEST_END when a request
		// fails.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		refreshData();
	}

	/**
	 * Target page computed for each CHANGEVIEWPAGE message.
	 */
	private int currentnum = 0;

	/**
	 * timer设置轮播展示图片触发的事件
	 */
	private void setTimer() {
		// The adapter check comes first, so ImageList, null before the first setMessage, is never
		// read early. A single image gets no auto-advance, and the timer == null check keeps only
		// one timer running.
		if (viewPager.getAdapter() != null && ImageList.size() > 1 && timer == null) {
			// 开启一个timer
			timer = new Timer();
			// The timer thread only posts CHANGEVIEWPAGE; the first advance comes 5 seconds after
			// start and then every 5 seconds.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = CHANGEVIEWPAGE;
					handler2.sendMessage(message);
				}
			}, 5000, 5000);
		}
	}

	/**
	 * Seconds left on the countdown; handler subtracts one per tick and setShowTime splits it into
	 * digits.
	 */
	private long diff = 0;
	
	private void setTimerCountDown(long currentTime, long deadline) {
		// diff is the server's deadline minus the server's current time, so the device clock plays
		// no part; one unit is removed per 1000 ms tick.
		diff = deadline - currentTime;
		// A ticker is created only when none runs; initPageCall cancels the old one first so each
		// response restarts the count. The first tick fires at once, so a diff of 10 is first
		// shown as 9.
		if (null == timerCountDown) {
			timerCountDown = new Timer();
			timerCountDown.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Message codes handled by handler2.
	 */
	final public int CHANGEIMAGE = 291;
	final public int NOTIFICHANGE = 17;
	final public int CHANGEVIEWPAGE = 273;

	/**
	 * 数据初始化方法
	 */
	private void setMessage() {
		// ImageList用来存放ViewPager需要的图片
		ImageList = new ArrayList<ImageView>();
		// Example: with exactly 2 ads each ad gets two ImageViews, giving pages A, B, A, B. A view
		// can have only one parent and the pager keeps a page on each side of the current one, so
		// with two views the left and right neighbours would be the same view; four keeps them
		// apart. With 1 or 3 or more ads each ad gets one view.
		int tmpStep = 1;
		if (mAdvertisiList.size() == 2) {
			tmpStep = 2;
		}
		
		for (int j = 0; j < tmpStep; j++) {
			for (int i = 0; i < mAdvertisiList.size(); i++) {
				ImageView imgtmp = new ImageView(this);
				android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// Carousel height follows the width: a 1080-pixel screen gives (int)(1080 / 3.047)
				// = 354.
				mImgHeight = (int) (mDeviceWidth / 3.047);
				lp2.height = mImgHeight;
				lp2.width = mDeviceWidth;
				imgtmp.setLayoutParams(lp2);
				bigImageLoader.displayImage(mAdvertisiList.get(i).getImgUrl(),
						imgtmp, bigOptions, mBigPicDisplayListener);
				ImageList.add(imgtmp);
			}
		}

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = mImgHeight;
		params.width = mDeviceWidth;
		// The pager itself gets the same size as its pages.
		viewPager.setLayoutParams(params);

		// 这句就是添加一个ViewPager的适配器
		mVpAdapter = new VpAdapter(mContext, ImageList);
		viewPager.setAdapter(mVpAdapter);

		// Dots follow the ad count, not ImageList, so two ads show two dots even though four views
		// exist; page p still maps to dot p % 2. The first dot starts as current.
		list = new ArrayList<MyPoint>();
		for (int i = 0; i < mAdvertisiList.size(); i++) {
			myPoint = new MyPoint();
			if (i == 0) {
				myPoint.setIV(R.drawable.current_page);
			} else {
				myPoint.setIV(R.drawable.other_page);
			}
			list.add(myPoint);
		}

		// Dot adapter: each dot is inflated fresh from the imageview layout and shows whichever
		// current or other drawable its MyPoint holds.
		mGridViewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position).getIV();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 新建了一个视图，然后找到视图的控件，并且给控件的图片资源赋值
				View view = LayoutInflater.from(HomePageActivity.this).inflate(
						R.layout.imageview, null);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				image.setImageResource(list.get(position).getIV());
				return view;
			}
		};
		// One column per dot keeps them in a single row.
		gridView.setNumColumns(list.size());
		gridView.setAdapter(mGridViewAdapter);
	}

	private BaseAdapter mGridViewAdapter;

	/**
	 * 切换页面时更新指示点
	 */
	private void changeImage(int num) {
		// The page position is reduced modulo the dot count, e.g. page 7 with 3 ads marks dot 1;
		// every other dot gets the other drawable, then a NOTIFICHANGE message redraws the grid.
		for (int i = 0; i < list.size(); i++) {
			num = num % list.size();
			if (i == num) {
				list.get(i).setIV(R.drawable.current_page);
			} else {
				list.get(i).setIV(R.drawable.other_page);
			}
		}

		Message msg = handler2.obtainMessage();
		msg.what = NOTIFICHANGE;
		msg.obj = list;
		handler2.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		// Auto-advance stops while the page is hidden and onResume restarts it; the countdown
		// ticker is left running.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in onCreate.
		unregisterReceiver(receiver);
		// A newer instance may already have replaced mSelf, so the reference is cleared only while
		// it still points here.
		if (mSelf == this) {
			mSelf = null;
		}
	}

	protected void onResume() {
		// Resumes auto-advance and closes any pull-to-refresh left open.
		setTimer();
		mRefreshableView.finishRefresh();
		super.onResume();
	}

	private long days;
	private long hours;
	private long minutes;
	private long seconds;

	/**
	 * 设置时间方法
	 */
	private void setShowTime() {
		// Splits diff seconds: days only feeds hours, so hours is the total hour count. Example:
		// diff 90061 gives days 1, hours 3661 / 3600 + 24 = 25, minutes (90061 - 90000) / 60 = 1
		// and seconds 1, shown as 25:01:01.
		days = diff / (60 * 60 * 24);
		hours = (diff - days * (60 * 60 * 24)) / (60 * 60) + days * 24;
		minutes = (diff - hours * (60 * 60)) / 60;
		seconds = diff - hours * (60 * 60) - minutes * 60;

		hours1.setTextSize(18);
		hours2.setTextSize(18);
		minutes1.setTextSize(18);
		minutes2.setTextSize(18);
		seconds1.setTextSize(18);
		seconds2.setTextSize(18);
		// Each unit is written as two digits. For hours above 99 the first digit is the first
		// character of hours / 10, e.g. 125 hours writes 1 and 5.
		if (hours < 10) {
			hours1.setText("0");
		} else {
			String temp = (hours / 10) + "";
			hours1.setText(temp.substring(0, 1));
		}
		hours2.setText(hours % 10 + "");

		if (minutes < 10) {
			minutes1.setText("0");
		} else {
			minutes1.setText(minutes / 10 + "");
		}
		minutes2.setText(minutes % 10 + "");

		if (seconds < 10) {
			seconds1.setText("0");
		} else {
			seconds1.setText(seconds / 10 + "");
		}
		seconds2.setText(seconds % 10 + "");
	}

	/**
	 * Binds all view fields from the home_page layout; content1_no_data_ly takes the coll block's
	 * placeholder layout.
	 */
	private void findView() {
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		gridView = (GridView) findViewById(R.id.gridview);
		hours1 = (TextView) findViewById(R.id.hours1);
		hours2 = (TextView) findViewById(R.id.hours2);
		minutes1 = (TextView) findViewById(R.id.minutes1);
		minutes2 = (TextView) findViewById(R.id.minutes2);
		seconds1 = (TextView) findViewById(R.id.seconds1);
		seconds2 = (TextView) findViewById(R.id.seconds2);
		mInformationImg = (ImageView) findViewById(R.id.information_img);
		mTelephoneImg = (ImageView) findViewById(R.id.telephone_img);
		mSupermarkImg = (ImageView) findViewById(R.id.supermark_img);
		mLifeImg = (ImageView) findViewById(R.id.life_img);
		mCollTitile = (TextView) findViewById(R.id.coll_img1_title);
		mColl_img1 = (ImageView) findViewById(R.id.coll_img1);
		mColl_img2 = (ImageView) findViewById(R.id.coll_img2);
		mColl_img3 = (ImageView) findViewById(R.id.coll_img3);
		mColl_img4 = (ImageView) findViewById(R.id.coll_img4);
		mAd_img1 = (ImageView) findViewById(R.id.ad_img1);
		mAd_img2 = (ImageView) findViewById(R.id.ad_img2);
		mAd_img3 = (ImageView) findViewById(R.id.ad_img3);
		mActivity1Title = (TextView) findViewById(R.id.active1_title);
		mActivity2Title = (TextView) findViewById(R.id.active2_title);
		mActivity1_img1 = (ImageView) findViewById(R.id.subject1_img1);
		mActivity1_img2 = (ImageView) findViewById(R.id.subject1_img2);
		mActivity1_img3 = (ImageView) findViewById(R.id.subject1_img3);
		mActivity2_img1 = (ImageView) findViewById(R.id.subject2_img1);
		mActivity2_img2 = (ImageView) findViewById(R.id.subject2_img2);
		mActivity2_img3 = (ImageView) findViewById(R.id.subject2_img3);
		collNoDataImg = (ImageView) findViewById(R.id.coll_no_data_img);
		content2NoDataImg = (ImageView) findViewById(R.id.content2_no_data_img);
		content3NoDataImg = (ImageView) findViewById(R.id.content3_no_data_img);
		content4NoDataImg = (ImageView) findViewById(R.id.content4_no_data_img);
		content1_layout = (RelativeLayout) findViewById(R.id.content1_layout);
		content2_layout = (RelativeLayout) findViewById(R.id.content2_layout);
		content3_layout = (RelativeLayout) findViewById(R.id.content3_layout);
		content4_layout = (RelativeLayout) findViewById(R.id.content4_layout);
		content1_no_data_ly = (LinearLayout) findViewById(R.id.coll_no_data_ly);
		content2_no_data_ly = (LinearLayout) findViewById(R.id.content2_no_data_ly);
		content3_no_data_ly = (LinearLayout) findViewById(R.id.content3_no_data_ly);
		content4_no_data_ly = (LinearLayout) findViewById(R.id.content4_no_data_ly);
	}

	/**
	 * Shows the coll placeholder on white, sized from the screen width: width/1.066 wide and half
	 * that high, e.g. 1013 by 506 on a 1080-pixel screen.
	 */
	private void setCollNoDataLayoutParams() {
		collNoDataImg.setVisibility(View.VISIBLE);
		mImgHeight = (int) ((mDeviceWidth / 1.066) / 2.0);
		mImgWidth = (int) (mDeviceWidth / 1.066);
		collNoDataImg.getLayoutParams().height = mImgHeight;
		collNoDataImg.getLayoutParams().width = mImgWidth;
		collNoDataImg.setBackgroundColor(Color.WHITE);
	}
	/**
	 * Same pattern with height width/1.066/2.222, e.g. 1013 by 455 at 1080 pixels.
	 */
	private void setcontent2NoDataLayoutParams() {
		content2NoDataImg.setVisibility(View.VISIBLE);
		mImgHeight = (int) ((mDeviceWidth / 1.066) / 2.222);
		mImgWidth = (int) (mDeviceWidth / 1.066);
		content2NoDataImg.getLayoutParams().height = mImgHeight;
		content2NoDataImg.getLayoutParams().width = mImgWidth;
		content2NoDataImg.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Placeholder for the first activity block; height width/1.066/1.791, e.g. 565 at 1080 pixels.
	 */
	private void setcontent3NoDataLayoutParams() {
		content3NoDataImg.setVisibility(View.VISIBLE);
		mImgHeight = (int) ((mDeviceWidth / 1.066) / 1.791);
		mImgWidth = (int) (mDeviceWidth / 1.066);
		content3NoDataImg.getLayoutParams().height = mImgHeight;
		content3NoDataImg.getLayoutParams().width = mImgWidth;
		content3NoDataImg.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * The second activity block uses the same ratios as the first.
	 */
	private void setcontent4NoDataLayoutParams() {
		content4NoDataImg.setVisibility(View.VISIBLE);
		mImgHeight = (int) ((mDeviceWidth / 1.066) / 1.791);
		mImgWidth = (int) (mDeviceWidth / 1.066);
		content4NoDataImg.getLayoutParams().height = mImgHeight;
		content4NoDataImg.getLayoutParams().width = mImgWidth;
		content4NoDataImg.setBackgroundColor(Color.WHITE);
	}
	
	
	/**
	 * Sizes every fixed view from the screen width and starts each block on its placeholder; the
	 * loads later swap the content layouts in.
	 */
	private void setSizeForView() {
		LayoutInflater.from(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		setCollNoDataLayoutParams();
		setcontent2NoDataLayoutParams();
		setcontent3NoDataLayoutParams();
		setcontent4NoDataLayoutParams();
		// Every block starts hidden behind its placeholder until its request returns content.
		content1_layout.setVisibility(View.GONE);
		content1_no_data_ly.setVisibility(View.VISIBLE);
		content2_layout.setVisibility(View.GONE);
		content2_no_data_ly.setVisibility(View.VISIBLE);
		content3_layout.setVisibility(View.GONE);
		content3_no_data_ly.setVisibility(View.VISIBLE);
		content4_layout.setVisibility(View.GONE);
		content4_no_data_ly.setVisibility(View.VISIBLE);

		// Options shared by every network image: no_img_h while loading or for an empty URI, exact
		// scaling, cached in memory and on disk, EXIF orientation honoured.
		bigOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img_h) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_img_h) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
		bigImageLoader = ImageLoader.getInstance();
		mBigPicDisplayListener = new BigPicDisplayListener();

		// The default display's width in pixels is the base for every size below.
		mDeviceWidth = wm.getDefaultDisplay().getWidth();
		mMargin_10 = mDeviceWidth / 64;
		mMargin_16 = mDeviceWidth / 40;
		mMargin_20 = mDeviceWidth / 32;

		LinearLayout mNav_ly = (LinearLayout) findViewById(R.id.nav_bar);
		mNav_ly.setPadding(0, mMargin_20, 0, mMargin_20);

		content1_layout.setPadding(0, mMargin_10, mMargin_10, mMargin_10);
		content3_layout.setPadding(mMargin_10, 0, mMargin_10, mMargin_10);
		content4_layout.setPadding(mMargin_10, 0, mMargin_10, mMargin_10);

		content2_layout.setPadding(mMargin_16, mMargin_16, mMargin_16,
				mMargin_16);

		// Four navigation icons share one size: width/4.74 wide and that divided by 1.35 high,
		// e.g. 227 by 168 at 1080 pixels.
		mImgHeight = (int) ((mDeviceWidth / 4.74) / 1.35);
		mImgWidth = (int) (mDeviceWidth / 4.74);
		mInformationImg.getLayoutParams().height = mImgHeight;
		mInformationImg.getLayoutParams().width = mImgWidth;
		mTelephoneImg.getLayoutParams().height = mImgHeight;
		mTelephoneImg.getLayoutParams().width = mImgWidth;
		mSupermarkImg.getLayoutParams().height = mImgHeight;
		mSupermarkImg.getLayoutParams().width = mImgWidth;
		mLifeImg.getLayoutParams().height = mImgHeight;
		mLifeImg.getLayoutParams().width = mImgWidth;

		// Each image below gets width = screen width / a and height = that width / b, computed in
		// double and truncated to int.
		mImgHeight = (int) ((mDeviceWidth / 2.591) / 1.646);
		mImgWidth = (int) (mDeviceWidth / 2.591);
		mColl_img1.getLayoutParams().height = mImgHeight;
		mColl_img1.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 1.715) / 2.486);
		mImgWidth = (int) (mDeviceWidth / 1.715);
		mColl_img2.getLayoutParams().height = mImgHeight;
		mColl_img2.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 3.333) / 1.28);
		mImgWidth = (int) (mDeviceWidth / 3.333);
		mColl_img3.getLayoutParams().height = mImgHeight;
		mColl_img3.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 3.555) / 1.2);
		mImgWidth = (int) (mDeviceWidth / 3.555);
		mColl_img4.getLayoutParams().height = mImgHeight;
		mColl_img4.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.162) / 1.088);
		mImgWidth = (int) (mDeviceWidth / 2.162);
		mAd_img1.getLayoutParams().height = mImgHeight;
		mAd_img1.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.206) / 2.416);
		mImgWidth = (int) (mDeviceWidth / 2.206);
		mAd_img2.getLayoutParams().height = mImgHeight;
		mAd_img2.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.206) / 2.23);
		mImgWidth = (int) (mDeviceWidth / 2.206);
		mAd_img3.getLayoutParams().height = mImgHeight;
		mAd_img3.getLayoutParams().width = mImgWidth;

		// The first activity title is half of mAd_img3's height less 10, e.g. (219 - 10) / 2 = 104
		// at 1080 pixels, because mImgHeight still holds that image's height here.
		mActivity1Title.setHeight((mImgHeight - 10) / 2);

		mImgHeight = (int) ((mDeviceWidth / 2.064) / 0.895);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity1_img1.getLayoutParams().height = mImgHeight;
		mActivity1_img1.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.064) / 1.8);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity1_img2.getLayoutParams().height = mImgHeight;
		mActivity1_img2.getLayoutParams().width = mImgWidth;

		// mImgHeight from mActivity1_img3, (int)(1080 / 2.064 / 1.8) = 290 at 1080 pixels, also
		// sets the second activity title to (290 - 10) / 2 = 140.
		mImgHeight = (int) ((mDeviceWidth / 2.064) / 1.8);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity1_img3.getLayoutParams().height = mImgHeight;
		mActivity1_img3.getLayoutParams().width = mImgWidth;

		// 设置2子专题的大小
		mActivity2Title.setHeight((mImgHeight - 10) / 2);

		mImgHeight = (int) ((mDeviceWidth / 2.064) / 1.8);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity2_img1.getLayoutParams().height = mImgHeight;
		mActivity2_img1.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.064) / 1.8);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity2_img2.getLayoutParams().height = mImgHeight;
		mActivity2_img2.getLayoutParams().width = mImgWidth;

		mImgHeight = (int) ((mDeviceWidth / 2.064) / 0.895);
		mImgWidth = (int) (mDeviceWidth / 2.064);
		mActivity2_img3.getLayoutParams().height = mImgHeight;
		mActivity2_img3.getLayoutParams().width = mImgWidth;

		int timeTextWidth;
		int timeTextHeight;

		// Countdown digits are 4.8% of the width wide and 1.6 times that high, e.g. 51 by 81 at
		// 1080 pixels.
		timeTextWidth = (int) (mDeviceWidth * 0.048);
		timeTextHeight = (int) ((timeTextWidth) * 1.6);

		hours1.getLayoutParams().width = timeTextWidth;
		hours2.getLayoutParams().width = timeTextWidth;
		minutes1.getLayoutParams().width = timeTextWidth;
		minutes2.getLayoutParams().width = timeTextWidth;
		seconds1.getLayoutParams().width = timeTextWidth;
		seconds2.getLayoutParams().width = timeTextWidth;

		hours1.getLayoutParams().height = timeTextHeight;
		hours2.getLayoutParams().height = timeTextHeight;
		minutes1.getLayoutParams().height = timeTextHeight;
		minutes2.getLayoutParams().height = timeTextHeight;
		seconds1.getLayoutParams().height = timeTextHeight;
		seconds2.getLayoutParams().height = timeTextHeight;
	}

	private void setListener() {

		// Pull-to-refresh callbacks arrive at onRefresh.
		mRefreshableView.setRefreshListener(this);
		mInformationImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mContext.getResources().getString(R.string.service_notice);
				// A fixed JSON target is lowercased, parsed and turned into an intent by
				// JfslJsonUtil; nothing starts if parsing yields null.
				String targetJson = "{'type':'3','id':'151'}";
				JSONObject json = StringUtils.getJsonFromString(targetJson
						.toLowerCase());
				if (json != null) {
					Intent intent = JfslJsonUtil.getIntent(getBaseContext(),
							json);
					startActivity(intent);
				}
			}
		});

		mTelephoneImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(HomePageActivity.this,
						ServicePhoneActivity.class));
			}
		});

		mSupermarkImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The store entry is read from JfslApplication.storeType under key url; without it
				// only a toast is shown. A target that parses as JSON is routed by JfslJsonUtil,
				// any other target opens WebActivity with the raw target as KEY_URL and the
				// entry's title.
				if(JfslApplication.storeType.get("url")!=null){
				ServiceSortListItem item = JfslApplication.storeType.get("url");
				item.getTitle();
				String targetJson = item.getTargetUrl();
				JSONObject json = StringUtils.getJsonFromString(targetJson
						.toLowerCase());
				if (json != null) {
					Intent intent = JfslJsonUtil.getIntent(getBaseContext(),
							json);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(HomePageActivity.this,
							WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("KEY_URL",JfslApplication.storeType.get("url").getTargetUrl());
					bundle.putString("title", JfslApplication.storeType.get("url").getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				}else{
					Util.toastMessage(HomePageActivity.this, "便利店暂未开放，敬请期待", Toast.LENGTH_SHORT);
				}
			}
		});

		mLifeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomePageActivity.this,
						ServiceHelpMeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Starts one load cycle: the dialog request is queued first, then each request gets the user's
	 * token and district id and its own thread. The five threads run in parallel and finish in any
	 * order; mHandler counts their REQUEST_END messages to know when all are done.
	 */
	private void refreshData() {
		mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);

		// The district id is copied into a new String and shared by all five requests; only the ad
		// request also sends the terminal name.
		String distinctID = new String(JfslApplication.getInstance()
				.getCurrentUser().getDistrictId());
		String token = JfslApplication.getInstance().getCurrentUser().getToken();

		mAdvertisiRequest.setToken(token);
		mAdvertisiRequest.setId(distinctID);
		mAdvertisiRequest.setTerminal("android");
		new Thread(mAdvertisiHttpRunnable).start();

		mCollRequest.setToken(token);
		mCollRequest.setId(distinctID);
		new Thread(mCollHttpRunnable).start();

		mPromotionRequest.setToken(token);
		mPromotionRequest.setId(distinctID);
		new Thread(mPromotionHttpRunnable).start();

		mActivity1Request.setToken(token);
		mActivity1Request.setId(distinctID);
		new Thread(mActivity1HttpRunnable).start();

		mActivity2Request.setToken(token);
		mActivity2Request.setId(distinctID);
		new Thread(mActivity2HttpRunnable).start();
	}

	private void initPageCall() {
		// Called from the coll worker thread, so the view work is posted to mHandler's main
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				// A default entry replaces the whole block: the content layout is hidden and the
				// default image fills the placeholder. Without one, each of the four slots is
				// filled only when its item exists, and the block is shown only if at least one
				// does.
				if (mCollList != null) {
					// default
					if (mCollList.getDefault() == null) {
						if (mCollList.getItem0() != null) {
							mCollTitile.setText(mCollList.getItem0().getTitle());
							bigImageLoader.displayImage(mCollList.getItem0()
									.getImgUrl(), mColl_img1, bigOptions,
									mBigPicDisplayListener);
							// The old ticker is cancelled first because setTimerCountDown starts
							// one only when timerCountDown is null; each response thus restarts
							// the countdown from item0's current time and deadline, both parsed as
							// long.
							if (timerCountDown != null) {
								timerCountDown.cancel();
								timerCountDown.purge();
								timerCountDown = null;
							}
							setTimerCountDown(Long.parseLong(mCollList
									.getItem0().getCurrentTime()), Long
									.parseLong(mCollList.getItem0()
											.getDeadLine()));
							// Click listeners read mCollList when tapped, so a later load changes
							// where they lead; the target is lowercased and parsed as JSON, and an
							// unparsable target does nothing.
							mColl_img1.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mCollList
													.getItem0().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson
															.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra("title",
														mCollList.getItem0()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mCollList.getItem1() != null) {
							bigImageLoader.displayImage(mCollList.getItem1()
									.getImgUrl(), mColl_img2, bigOptions,
									mBigPicDisplayListener);
							mColl_img2.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mCollList
													.getItem1().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson
															.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra("title",
														mCollList.getItem1()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mCollList.getItem2() != null) {
							bigImageLoader.displayImage(mCollList.getItem2()
									.getImgUrl(), mColl_img3, bigOptions,
									mBigPicDisplayListener);

							mColl_img3.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mCollList
													.getItem2().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson
															.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra("title",
														mCollList.getItem2()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mCollList.getItem3() != null) {
							bigImageLoader.displayImage(mCollList.getItem3()
									.getImgUrl(), mColl_img4, bigOptions,
									mBigPicDisplayListener);
							mColl_img4.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mCollList
													.getItem3().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson
															.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra("title",
														mCollList.getItem3()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}
						// All four items null keeps the block on its placeholder; otherwise the
						// content shows and the placeholder layout is hidden.
						if (mCollList.getItem0() == null
								&& mCollList.getItem1() == null
								&& mCollList.getItem2() == null
								&& mCollList.getItem3() == null) {
							content1_layout.setVisibility(View.GONE);
							setCollNoDataLayoutParams();
						} else {
							content1_layout.setVisibility(View.VISIBLE);
							content1_no_data_ly.setVisibility(View.GONE);
						}
					} else {
						// The placeholder is resized, loads the default image, and a tap follows
						// the default target with the default title.
						content1_layout.setVisibility(View.GONE);
						setCollNoDataLayoutParams();
						bigImageLoader.displayImage(mCollList.getDefault().getImgUrl(), collNoDataImg, bigOptions, mBigPicDisplayListener);
						collNoDataImg.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								String targetJson = mCollList.getDefault().getTargetUrl();
								JSONObject json = StringUtils.getJsonFromString(targetJson.toLowerCase());
								if (json != null) {
									Intent intent = JfslJsonUtil.getIntent(getBaseContext(), json);
									intent.putExtra("title",mCollList.getDefault().getTitle());
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		});
	}

	private void initPagePromotion() {
		// Posted from the promotion worker to the main thread; fills up to three ad slots or shows
		// the default entry, with the same visibility rules as initPageCall.
		mHandler.post(new Runnable() {
			public void run() {
				if (mPromotionList != null) {
					if (mPromotionList.getDefault() == null) {


						if (mPromotionList.getItem0() != null) {
							bigImageLoader.displayImage(mPromotionList
									.getItem0().getImgUrl(), mAd_img1,
									bigOptions, mBigPicDisplayListener);
							mAd_img1.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mPromotionList
													.getItem0().getTargetUrl();

											// The target is passed on as it is; only the JSON
											// parse is lowercased.
											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);

											if (intent != null) {
												intent.putExtra(
														"title",
														mPromotionList
																.getItem0()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mPromotionList.getItem1() != null) {
							bigImageLoader.displayImage(mPromotionList
									.getItem1().getImgUrl(), mAd_img2,
									bigOptions, mBigPicDisplayListener);
							mAd_img2.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mPromotionList
													.getItem1().getTargetUrl();

											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);

											if (intent != null) {
												intent.putExtra(
														"title",
														mPromotionList
																.getItem1()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mPromotionList.getItem2() != null) {
							bigImageLoader.displayImage(mPromotionList
									.getItem2().getImgUrl(), mAd_img3,
									bigOptions, mBigPicDisplayListener);
							mAd_img3.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mPromotionList
													.getItem2().getTargetUrl();

											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);

											if (intent != null) {
												intent.putExtra(
														"title",
														mPromotionList
																.getItem2()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}
						
						
	
						
						// All three items absent leaves the promotion block on its placeholder.
						if (mPromotionList.getItem0() == null
								&& mPromotionList.getItem1() == null
								&& mPromotionList.getItem2() == null) {
							content2_layout.setVisibility(View.GONE);
							setcontent2NoDataLayoutParams();
						} else {
							content2_layout.setVisibility(View.VISIBLE);
							content2_no_data_ly.setVisibility(View.GONE);
						}
					} else {
						content2_layout.setVisibility(View.GONE);
						setcontent2NoDataLayoutParams();
						bigImageLoader.displayImage(mPromotionList.getDefault().getImgUrl(), content2NoDataImg, bigOptions, mBigPicDisplayListener);
						// Unlike the slot clicks, the default entry goes through the lowercased
						// JSON parse and JfslJsonUtil.
						content2NoDataImg
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								String targetJson = mPromotionList
										.getDefault().getTargetUrl();
								JSONObject json = StringUtils
										.getJsonFromString(targetJson
												.toLowerCase());
								if (json != null) {
									Intent intent = JfslJsonUtil
											.getIntent(getBaseContext(),
													json);
									intent.putExtra(
											"title",
											mPromotionList
													.getDefault()
													.getTitle());
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		});
	}
	
	
	private void initPageActivity1() {
		// Posted from the first activity worker. The block title is the response-level title the
		// worker copied onto the model; slots use StringUtils.getIntentFromString on the raw
		// target, while the default entry uses the JSON route.
		mHandler.post(new Runnable() {
			public void run() {
				if (mActivity1List != null) {
					if (mActivity1List.getDefault() == null) {
						if (mActivity1List.getTitle() != null) {

							// Looks up the same active1_title view that mActivity1Title already
							// holds.
							TextView title1 = (TextView) findViewById(R.id.active1_title);

							title1.setText(mActivity1List.getTitle());
						}

						if (mActivity1List.getItem0() != null) {
							bigImageLoader.displayImage(mActivity1List
									.getItem0().getImgUrl(), mActivity1_img1,
									bigOptions, mBigPicDisplayListener);
							mActivity1_img1
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											String targetJson = mActivity1List
													.getItem0().getTargetUrl();
											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);
											if (intent != null) {
												intent.putExtra(
														"title",
														mActivity1List
																.getItem0()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}

						if (mActivity1List.getItem1() != null) {
							bigImageLoader.displayImage(mActivity1List
									.getItem1().getImgUrl(), mActivity1_img2,
									bigOptions, mBigPicDisplayListener);
							mActivity1_img2
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											String targetJson = mActivity1List
													.getItem1().getTargetUrl();
											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);
											if (intent != null) {
												intent.putExtra(
														"title",
														mActivity1List
																.getItem1()
																.getTitle());
												startActivity(intent);
											}
										}
									});

						}

						if (mActivity1List.getItem2() != null) {
							bigImageLoader.displayImage(mActivity1List
									.getItem2().getImgUrl(), mActivity1_img3,
									bigOptions, mBigPicDisplayListener);
							mActivity1_img3
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											String targetJson = mActivity1List
													.getItem2().getTargetUrl();
											Intent intent = StringUtils
													.getIntentFromString(
															HomePageActivity.this,
															targetJson);
											if (intent != null) {
												intent.putExtra(
														"title",
														mActivity1List
																.getItem2()
																.getTitle());
												startActivity(intent);
											}
										}
									});
						}
						// All three items absent leaves the first activity block on its
						// placeholder.
						if (mActivity1List.getItem0() == null
								&& mActivity1List.getItem1() == null
								&& mActivity1List.getItem2() == null) {
							content3_layout.setVisibility(View.GONE);
							setcontent3NoDataLayoutParams();
						} else {
							content3_layout.setVisibility(View.VISIBLE);
							content3_no_data_ly.setVisibility(View.GONE);
						}
					} else {
						content3_layout.setVisibility(View.GONE);
						setcontent3NoDataLayoutParams();
						bigImageLoader.displayImage(mActivity1List.getDefault().getImgUrl(), content3NoDataImg, bigOptions, mBigPicDisplayListener);
						content3NoDataImg.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								String targetJson = mActivity1List.getDefault().getTargetUrl();
								JSONObject json = StringUtils.getJsonFromString(targetJson.toLowerCase());
								if (json != null) {
									Intent intent = JfslJsonUtil.getIntent(getBaseContext(), json);
									intent.putExtra("title",mActivity1List.getDefault().getTitle());
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		});
	}

	private void initPageActivity2() {
		// Posted from the second activity worker. Slot clicks try the lowercased JSON route first
		// and fall back to WebActivity only when the target starts with http:, so any other target
		// does nothing.
		mHandler.post(new Runnable() {
			public void run() {
				if (mActivity2List != null) {
					if (mActivity2List.getDefault() == null) {
						if (mActivity2List.getTitle() != null) {
							mActivity2Title.setText(mActivity2List.getTitle());
						}

						if (mActivity2List.getItem0() != null) {
							bigImageLoader.displayImage(mActivity2List
									.getItem0().getImgUrl(), mActivity2_img1,
									bigOptions, mBigPicDisplayListener);
							mActivity2_img1
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mActivity2List
													.getItem0().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra(
														"title",
														mActivity2List
																.getItem0()
																.getTitle());
												startActivity(intent);
											} else if (isUrl(targetJson)) {
												Intent intent = new Intent();
												intent.setClass(
														HomePageActivity.this,
														WebActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("KEY_URL", targetJson);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									});
						}

						if (mActivity2List.getItem1() != null) {
							bigImageLoader.displayImage(mActivity2List
									.getItem1().getImgUrl(), mActivity2_img2,
									bigOptions, mBigPicDisplayListener);
							mActivity2_img2
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mActivity2List
													.getItem1().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra(
														"title",
														mActivity2List
																.getItem1()
																.getTitle());
												startActivity(intent);
											} else if (isUrl(targetJson)) {
												Intent intent = new Intent();
												intent.setClass(
														HomePageActivity.this,
														WebActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("KEY_URL", targetJson);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									});
						}

						if (mActivity2List.getItem2() != null) {
							bigImageLoader.displayImage(mActivity2List
									.getItem2().getImgUrl(), mActivity2_img3,
									bigOptions, mBigPicDisplayListener);
							mActivity2_img3
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											String targetJson = mActivity2List
													.getItem2().getTargetUrl();
											JSONObject json = StringUtils
													.getJsonFromString(targetJson.toLowerCase());
											if (json != null) {
												Intent intent = JfslJsonUtil
														.getIntent(
																getBaseContext(),
																json);
												intent.putExtra(
														"title",
														mActivity2List
																.getItem2()
																.getTitle());
												startActivity(intent);
											} else if (isUrl(targetJson)) {
												Intent intent = new Intent();
												intent.setClass(
														HomePageActivity.this,
														WebActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("KEY_URL", targetJson);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									});
						}
						// Same visibility rule as the other blocks: placeholder only when all
						// three items are absent.
						if (mActivity2List.getItem0() == null
								&& mActivity2List.getItem1() == null
								&& mActivity2List.getItem2() == null) {
							content4_layout.setVisibility(View.GONE);
							setcontent4NoDataLayoutParams();
						} else {
							content4_layout.setVisibility(View.VISIBLE);
							content4_no_data_ly.setVisibility(View.GONE);
						}
					} else {
						content4_layout.setVisibility(View.GONE);
						setcontent4NoDataLayoutParams();
						bigImageLoader.displayImage(mActivity2List.getDefault().getImgUrl(), content4NoDataImg, bigOptions, mBigPicDisplayListener);
						content4NoDataImg.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								String targetJson = mActivity2List.getDefault().getTargetUrl();
								JSONObject json = StringUtils.getJsonFromString(targetJson.toLowerCase());
								if (json != null) {
									Intent intent = JfslJsonUtil.getIntent(getBaseContext(), json);
									intent.putExtra("title",mActivity2List.getDefault().getTitle());
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Only the prefix "http:", in any case, matches, and "https:" does not match.
	 */
	private boolean isUrl(String url) {
		return url.toLowerCase().startsWith("http:");
	}

	/**
	 * One listener for every image load on the page: each URI fades in over 1000 ms the first time
	 * it loads with a bitmap, and later loads of the same URI, such as after a refresh, appear
	 * without the animation.
	 */
	private class BigPicDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in; synchronizedList makes each contains and add call synchronized,
		 * and the list only grows.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (loadedImage != null && firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 1000);
				displayedImages.add(imageUri);
			}

		}

	}

	Runnable mAdvertisiHttpRunnable = new Runnable() {
		public void run() {
			HomePageAdvertisiResponse response = null;
			try {
				// execute blocks this worker thread; an HttpApiException is printed and leaves
				// response null, which counts as a network error below.
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mAdvertisiRequest);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			// A missing response or missing payload counts as a network error. A response with a
			// non-zero code posts its message under TOKEN_IS_INVALID.
			if (response == null || response.getAdList() == null) {
				mNetConnError++;
			} else {
				Message msg = new Message();
				if (response.getCode() == 0) {
					// An empty ad list leaves the carousel and the ads its clicks read as they
					// were. No adapter is built for zero ads.
					if (response.getAdList().size() > 0) {
						mAdvertisiList = response.getAdList();
						// The carousel is rebuilt through mHandler, since this code runs on a
						// worker thread.
						mHandler.sendEmptyMessage(INIT_VIEWPAGER_AND_GRIDVIEW);
					}
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			// Sent on every path, so the five-request count always completes.
			mHandler.sendEmptyMessage(REQUEST_END);

		}
	};

	Runnable mCollHttpRunnable = new Runnable() {
		public void run() {
			HomePageCollResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mCollRequest);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			// A null response or null data counts as a network error; code 0 stores the data and
			// initPageCall posts the UI work; any other code sends TOKEN_IS_INVALID with the
			// server message.
			if (response == null || response.getData() == null) {
				mNetConnError++;
			} else {
				Message msg = new Message();
				if (response.getCode() == 0) {
					mCollList = response.getData();
					initPageCall();
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			// Always sent, success or not.
			mHandler.sendEmptyMessage(REQUEST_END);
		}
	};

	Runnable mPromotionHttpRunnable = new Runnable() {
		public void run() {
			HomePagePromotionResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mPromotionRequest);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			if (response == null || response.getData() == null) {
				mNetConnError++;
			} else {
				Message msg = new Message();
				if (response.getCode() == 0) {
					// Stored before initPagePromotion posts, so the posted runnable reads this
					// payload.
					mPromotionList = response.getData();
					initPagePromotion();
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			mHandler.sendEmptyMessage(REQUEST_END);
		}
	};

	Runnable mActivity1HttpRunnable = new Runnable() {
		public void run() {
			HomePageActivity1Response response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mActivity1Request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			if (response == null || response.getData() == null) {
				mNetConnError++;
			} else {
				Message msg = new Message();
				if (response.getCode() == 0) {
					mActivity1List = response.getData();
					// The block title arrives at response level and is copied onto the model so
					// initPageActivity1 can show it.
					mActivity1List.setTitle(response.getTitle());
					initPageActivity1();
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			mHandler.sendEmptyMessage(REQUEST_END);
		}
	};

	Runnable mActivity2HttpRunnable = new Runnable() {
		public void run() {
			HomePageActivity2Response response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mActivity2Request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			if (response == null || response.getData() == null) {
				mNetConnError++;
			} else {
				Message msg = new Message();
				if (response.getCode() == 0) {
					mActivity2List = response.getData();
					// Same title copy for the second activity block.
					mActivity2List.setTitle(response.getTitle());
					initPageActivity2();
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			mHandler.sendEmptyMessage(REQUEST_END);
		}
	};

	/**
	 * Pager adapter over the prebuilt ImageList: with 2 or more views it reports Integer.MAX_VALUE
	 * pages and maps position p to view p % size, so the carousel swipes forward without end; zero
	 * or one view gives a plain count.
	 */
	public class VpAdapter extends PagerAdapter {
		public List<ImageView> views;
		Context context;

		/**
		 * Starts from ImageList's size, then the constructor overwrites it with the size of the
		 * list passed in.
		 */
		int mCount = ImageList.size();

		public VpAdapter(Context context, List<ImageView> views) {
			super();
			this.views = views;
			this.context = context;
			mCount = views.size();
		}

		@Override
		public int getCount() {
			// Example: 0 views give 0 pages, 1 view 1 page, 3 views Integer.MAX_VALUE pages.
			return mCount < 2 ? mCount : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are not removed here; instead instantiateItem detaches a reused view from its old
		 * parent before adding it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The position is stored as the view's tag so its click can find the ad.
			mViewPosition = position;
			// The negative branch turns a negative remainder into a valid index; e.g. position 5
			// with 4 views gives index 1.
			int index = (position % views.size() < 0 ? (position % views.size() + views.size())
					: position % views.size());
			ImageView view = views.get(index);
			view.setTag(mViewPosition);

			// 先从原父容器移除，避免重复添加
			ViewParent vp = view.getParent();
			// The same view serves many positions, and adding a view that still has a parent
			// throws, so it is detached first.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The tag modulo the ad count picks the ad, e.g. position 6 with 4 views and 2
					// ads picks ad 0, the same ad that view shows. JSON targets go through
					// JfslJsonUtil with the ad title; otherwise an http: target opens WebActivity.
					String targetJson = mAdvertisiList.get(
							Integer.parseInt(view.getTag().toString())
									% mAdvertisiList.size()).getTargetUrl();
					JSONObject json = StringUtils.getJsonFromString(targetJson.toLowerCase());
					if (json != null) {
						Intent intent = JfslJsonUtil.getIntent(
								getBaseContext(), json);
						intent.putExtra("title", mAdvertisiList.get(
								Integer.parseInt(view.getTag().toString())
										% mAdvertisiList.size()).getTitle());
						startActivity(intent);
					} else if (isUrl(targetJson)) {
						Intent intent = new Intent();
						intent.setClass(HomePageActivity.this,
								WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("KEY_URL", targetJson);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			return view;

		}
	}

	/**
	 * Reloads every block when a district change broadcast arrives; the other action registered in
	 * onCreate is ignored here.
	 */
	public class DistrictChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broad_change_district")) {
				refreshData();
			}
		}
	}
}
