/*
 * Hosts the app's five-tab main screen under a custom title bar, and ties together district
 * switching, the push-message service, avatar caching and the title-bar actions. onCreate sizes
 * the title bar and tabs from the screen size, starts and binds MessagePushService, re-downloads
 * the user's avatar on a background thread, registers MyBroadcastReceiver and fetches the service
 * item list. Picking another district in the popup list runs changeDistrict on a worker thread;
 * its result comes back through mHandler to refreshTitleAfterChg, which rewrites the stored
 * districts and user and broadcasts broad_change_district. The receiver then clears cached phone
 * and discount data, asks for a new push server address through doRestartServer and refetches
 * service items. Several actions (tab 4, the menu items, the district picker) are gated on the
 * stored isAnony preference being "1".
 */
package com.neusoft.jfsl.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.ChatAddr;
import com.neusoft.jfsl.api.request.ChangeDistrictRequest;
import com.neusoft.jfsl.api.request.ChatIpPortRequest;
import com.neusoft.jfsl.api.request.SortServiceListRequest;
import com.neusoft.jfsl.api.response.ChangeDistrictResponse;
import com.neusoft.jfsl.api.response.ChatIpPortResponse;
import com.neusoft.jfsl.api.response.SortServiceListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DiscountDataControl;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.ServicePhoneControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.model.NoticeMessage;
import com.neusoft.jfsl.message.model.ServiceSortListItem;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.CheckAppVersionAndUpdate;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.JfslJsonUtil;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.ShareUtils;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AnimationTabHost;
import com.neusoft.jfsl.view.FunctionView;
import com.neusoft.jfsl.view.JfslAlertDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JfslMainTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener,
		MessageListener<NoticeMessage> {
	private ImageButton btn_search;

	// popwindow
	private PopupWindow popupWindow;
	/**
	 * Returns the instance most recently assigned in onCreate; it is null until an instance has
	 * been created.
	 */
	public static JfslMainTabActivity getInstance() {
		return _mSelf;
	}

	private AnimationTabHost mTabHost;

	// 区分位置
	private int currentTabID = 0;

	private TabWidget mTabWidget;

	// 通知消息标识
	private static final int MSG_NOTIFY_MSG = 3;
	/**
	 * Avatar bitmap written by the download thread in downloadFile and recycled in onDestroy, so
	 * it is touched from two threads.
	 */
	public Bitmap mBitmap;
	/**
	 * Set in onCreate, which also finishes any earlier instance, so at most one main tab screen is
	 * kept alive through this field.
	 */
	private static JfslMainTabActivity _mSelf;

	private int deviceWidth, deviceHeight;
	// 标题
	private RelativeLayout titleBar;
	private ImageView hintView;
	private TextView districName;

	// 手势监听器
	private GestureDetector tabGestureDetector;

	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;
	private User mCurrentUser;

	/**
	 * Starts from the title_bar_height dimension and is replaced by one eleventh of the display
	 * height when that height is known; it sizes the title bar, the bottom tab strip and the
	 * district popup's top margin.
	 */
	private int titleBarHeight;
	// 扫描
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * what-codes for messages posted to mHandler from worker threads; changeDistrict also copies
	 * the code into arg1.
	 */
	private static final int REQUEST_FAILED = 5;
	private static final int REQUEST_CHG_SUCCESS = 6;
	private static final int DISMISS_PROGRESS = 8;
	private static final int CHAT_IP_PORT = 9;

	/**
	 * Row views cached in each district list row's tag so getView can reuse a recycled row without
	 * repeated findViewById calls.
	 */
	public class ViewHolder {
		TextView district_name;
		ImageView is_select;
	}

	private ImageView add;
	/**
	 * These values must equal each item's position in the FunctionView menu, because initMenu tags
	 * items by index and the menu listener switches on that tag; the icon order in initMenu
	 * follows the same order.
	 */
	private static final int Menu_INVITE = 0;
	private static final int Menu_CODE = 1;
	private static final int Menu_Shake = 2;
	private PopupWindow mMenuPopupWindow;

	private JfslAlertDialog dialog;

	private ImageView location, mPhoneBtn;
	private ListView lv;
	private String figurePath = null;

	/**
	 * Fling gestures switch tabs only while this is true; the viewPagerInTouch broadcast clears
	 * it, and viewPagerOutTouch or any touch on the title bar sets it again.
	 */
	private boolean touchAble = true;

	/**
	 * Maps the tapped menu item's index tag to its target screen; users whose isAnony flag is "1"
	 * get the login dialog instead of the screen, and the menu is dismissed in both cases.
	 */
	private View.OnClickListener onClickMenuItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Class<? extends TitleActivity> cls = null;
			switch ((Integer) v.getTag()) {
			case Menu_INVITE:
				cls = InviteActivity.class;
				break;

			case Menu_CODE:
				Util.collectMsg(Rule.GetCoding, "");
				cls = QRCodeScanerActivity.class;
				break;

			case Menu_Shake:
				cls = ShakeActivity.class;
				break;
			}

			if (cls != null) {
				String aflag = SharedPreferencesUtil.getFromFile(JfslMainTabActivity.this, "isAnony");
				if ("1".equals(aflag)) {
					loginPopwindow();
				} else {
					intent.setClass(getApplicationContext(), cls);
					// The scanner is the only target started for a result, so onActivityResult can
					// act on the scanned text under SCANNIN_GREQUEST_CODE.
					if (QRCodeScanerActivity.class.equals(cls)) {
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					} else {
						startActivity(intent);
					}
				}
				mMenuPopupWindow.dismiss();
			}
		}
	};

	/**
	 * Set when the bound service connects and cleared on disconnect or in onDestroy; every use
	 * checks it for null because binding is asynchronous.
	 */
	private MessagePushService messageService;
	private ServiceConnection serviceConnection;
	private boolean isServiceBind;
	private DistrictAddress ClickItem;
	/**
	 * District list loaded from DistrictAddressControl and replaced on every reload; the adapter's
	 * click handler indexes this field, not the adapter's own list, so both must hold the same
	 * entries.
	 */
	List<DistrictAddress> contents = new ArrayList<DistrictAddress>();
	private DistrictAddressControl dac;
	private SelectDistrictAdapter sda;
	/**
	 * -1 means no district row has been picked; the adapter's click handler sets it before calling
	 * changeDistrict.
	 */
	private int operationPos = -1; // 收藏区域操作位置

	/**
	 * Stores the application's current user so onCreate can put it back into JfslApplication when
	 * the activity is recreated from saved state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		User user = JfslApplication.getInstance()
				.getCurrentUser();
		outState.putSerializable("user", user);

		super.onSaveInstanceState(outState);
		Log.v("yinlp", "onSaveInstanceState");
	}

	/**
	 * Requires mCurrentUser to be set, since its token goes into the request; the AsyncTask stores
	 * the result in JfslApplication rather than returning it.
	 */
	private void requestServiceItemsAndSave() {
		ServiceItemsTask task = new ServiceItemsTask();
		SortServiceListRequest request = new SortServiceListRequest();
		request.setToken(mCurrentUser.getToken());
		request.setNavType("2");
		request.setTerminalType("android");
		task.execute(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 恢复保存的当前用户
		if (savedInstanceState != null) {
			User mData = (User) savedInstanceState
					.get("user");
			JfslApplication.getInstance()
					.setCurrentUser(mData);
		}
		
		// Finishes an older live instance before this one takes its place in _mSelf.
		if (_mSelf != null && _mSelf != this)
			_mSelf.finish();

		_mSelf = this;

		setContentView(R.layout.tab_main);
		
		CheckAppVersionAndUpdate checkAppVersionAndUpdate = new CheckAppVersionAndUpdate();
		checkAppVersionAndUpdate.checkVersion(this, false,"main");
		// 初始化当前设备窗口宽度
		Util.setDeviceWidthHeight(JfslMainTabActivity.this);

		// 向微信注册
		ShareUtils.regToWX(this.getApplicationContext());

		// Starting the service explicitly, besides binding it later, keeps it running after
		// onDestroy unbinds.
		startService(new Intent(this, MessagePushService.class));
		// 重新下载头像
		resetFigureFunc();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		deviceHeight = wm.getDefaultDisplay().getHeight();
		deviceWidth = wm.getDefaultDisplay().getWidth();
		titleBarHeight = (int) getResources().getDimension(
				R.dimen.title_bar_height);
		// For example a 1280-pixel-high display gives a 116-pixel title bar (1280 / 11,
		// truncated).
		if (deviceHeight != 0) {
			titleBarHeight = (deviceHeight / 11);
		}

		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// 触摸标题栏时恢复手势切换
		titleBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the title bar's children while still
				// re-enabling tab flings.
				touchAble = true;
				return false;
			}
		});
		
		// 添加搜索按钮
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// Title bar icons are square at deviceWidth / 14.5, e.g. 49 pixels on a 720-pixel-wide
		// display.
		btn_search.getLayoutParams().height = (int) (deviceWidth / 14.5);
		btn_search.getLayoutParams().width = (int) (deviceWidth / 14.5);
		btn_search.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		add = (ImageView) titleBar.findViewById(R.id.btn_more);
		add.getLayoutParams().height = (int) (deviceWidth / 14.5);
		add.getLayoutParams().width = (int) (deviceWidth / 14.5);
		add.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		((RelativeLayout.LayoutParams) add.getLayoutParams()).setMargins(0, 0,
				26, 0);
		location = (ImageView) titleBar.findViewById(R.id.location);
		location.getLayoutParams().height = (int) (deviceWidth / 14.5);
		location.getLayoutParams().width = (int) (deviceWidth / 14.5);
		location.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mPhoneBtn = (ImageView) titleBar.findViewById(R.id.btn_rtn);
		mPhoneBtn.setImageResource(R.drawable.tele);
		mPhoneBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mPhoneBtn.getLayoutParams().height = (int) (deviceWidth / 14.5);
		mPhoneBtn.getLayoutParams().width = (int) (deviceWidth / 14.5);
		((RelativeLayout.LayoutParams) mPhoneBtn.getLayoutParams())
				.setMargins(26, 0, 0, 0);
		mPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses and drops a dialog left from an earlier tap so only one call dialog is
				// shown at a time.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				dialog = new JfslAlertDialog(JfslMainTabActivity.this);
				dialog.setCancelable(false);
				dialog.setTitle(getString(R.string.call_phone_msg_title))
						.setMessage(getString(R.string.call_jfsl_phone_msg))
						.setPositiveButtonClickListener(getString(R.string.dial),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();

										// ACTION_CALL places the call directly rather than opening
										// the dialer, using the number held in the
										// service_phone_nummber string resource.
										Intent smsIntent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse(getString(R.string.service_phone_nummber)));
										smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(smsIntent);
									}
								})
						.setNegativeButtonClickListener(getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		// 实例更多功能
		initMenu();
		add.setOnClickListener(this);

		districName = (TextView) titleBar.findViewById(R.id.distric_name);
		// Only users whose isAnony flag is not "1" get the drop-down arrow and the click handler
		// that opens the district screen.
		String aflag = SharedPreferencesUtil.getFromFile(this,"isAnony");
		if(!"1".equals(aflag)){
			Drawable drawable= this.getResources().getDrawable((R.drawable.district_changed_down));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			districName.setCompoundDrawables(null, null, drawable, null);
			districName.setOnClickListener(this);
		}
		
		// The title bar height is applied here, after the icons are sized, so it uses the
		// screen-derived titleBarHeight.
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, titleBarHeight));

		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);

		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// 设置标签切换监听
		mTabHost.setOnTabChangedListener(this);
		// 设置Tab的大小及Table位置
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, titleBarHeight);
		// The tab strip sits at the bottom of the parent with the same height as the title bar.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mTabWidget.setLayoutParams(params);
		mTabWidget.getHeight();

		// Read once here and again further down from JfslApplication; both reads refer to the
		// application's current user.
		mCurrentUser = ((JfslApplication) this.getApplicationContext())
				.getCurrentUser();
		// 设置titlebar
		titleBar.setBackgroundColor(Color.rgb(255, 134, 45));
		districName.setTextColor(Color.WHITE);
		// Clears every compound drawable on the district name, including any arrow set above for
		// non-anonymous users.
		districName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// 初始设置tab宽度、大小等

		int h = deviceHeight / 24;
		// Tab icons are deviceWidth / 14 wide and deviceHeight / 24 high, e.g. 51 by 53 pixels on
		// 720 by 1280; gravity 1 is Gravity.CENTER_HORIZONTAL.
		int w = deviceWidth / 14;
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(w,
				h);
		imgParams.gravity = 1;
		// Tab0
		View Tab0 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView text0 = (TextView) Tab0.findViewById(R.id.tab_label);
		text0.setText(this.getString(R.string.tab_0));
		ImageView img0 = (ImageView) Tab0.findViewById(R.id.tab_img);
		img0.setImageResource(R.drawable.tab_home);
		img0.setLayoutParams(imgParams);

		// Tab1
		View Tab1 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView text1 = (TextView) Tab1.findViewById(R.id.tab_label);
		text1.setText(this.getString(R.string.tab_1));
		ImageView img1 = (ImageView) Tab1.findViewById(R.id.tab_img);
		img1.setImageResource(R.drawable.tab_news);
		img1.setLayoutParams(imgParams);

		// Tab2
		View Tab2 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView text2 = (TextView) Tab2.findViewById(R.id.tab_label);
		text2.setText(this.getString(R.string.tab_2));
		ImageView img2 = (ImageView) Tab2.findViewById(R.id.tab_img);
		img2.setImageResource(R.drawable.tab_service);
		img2.setLayoutParams(imgParams);

		// Tab3
		View Tab3 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView text3 = (TextView) Tab3.findViewById(R.id.tab_label);
		text3.setText(this.getString(R.string.tab_3));
		ImageView img3 = (ImageView) Tab3.findViewById(R.id.tab_img);
		img3.setImageResource(R.drawable.tab_neighbor);
		img3.setLayoutParams(imgParams);

		// Tab4
		View Tab4 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView text4 = (TextView) Tab4.findViewById(R.id.tab_label);
		text4.setText(this.getString(R.string.tab_4));
		ImageView img4 = (ImageView) Tab4.findViewById(R.id.tab_img);
		img4.setImageResource(R.drawable.tab_me);
		img4.setLayoutParams(imgParams);

		// 配置各个Tab
		setIndicator(Tab0, "0", new Intent(this, HomePageActivity.class));
		// Each tab's content is its own activity launched from the intent, and its tag is its
		// index as a string, "0" to "4".
		setIndicator(Tab1, "1", new Intent(this, InformationActivity.class));
		setIndicator(Tab2, "2", new Intent(this, ServiceListActivity.class));
		setIndicator(Tab3, "3", new Intent(this, NeighborMainActivity.class));
		setIndicator(Tab4, "4", new Intent(this, AboutMeMainActivity.class));

		// Replaces the TabWidget's own click handling for tabs 4, 0, 1 and 2; tab 3 gets no
		// handler here and keeps the default behavior.
		getTabWidget().getChildAt(4).setOnClickListener(
				new JfslOnClickListener(this,Rule.Plate) {
					@Override
					public void afterClick(View v) {
						String aflag = SharedPreferencesUtil.getFromFile(getBaseContext(),
								"isAnony");
						// Anonymous users see the login dialog and stay on the current tab instead
						// of opening tab 4.
						if("1".equals(aflag)){
							loginPopwindow();
						}else{
								mTabHost.setCurrentTab(4);
						}
					}
				});
		
		getTabWidget().getChildAt(0).setOnClickListener(
				new JfslOnClickListener(Rule.Plate) {
					@Override
					public void afterClick(View v) {
						mTabHost.setCurrentTab(0);
					}
				});

		getTabWidget().getChildAt(1).setOnClickListener(
				new JfslOnClickListener(Rule.Plate) {
					@Override
					public void afterClick(View v) {
						mTabHost.setCurrentTab(1);
					}
				});

		getTabWidget().getChildAt(2).setOnClickListener(
				new JfslOnClickListener(Rule.Plate) {
					@Override
					public void afterClick(View v) {
						mTabHost.setCurrentTab(2);
					}
				});

		// 设置开启动画效果
		mTabHost.setOpenAnimation(true);
		// Applies the tab-0 title bar state directly when the screen is built.
		onTabChanged("0");
		// 手势监听
		tabGestureDetector = new GestureDetector(new TabHostTouch());

		// The district name, the district lookup and requestServiceItemsAndSave all read this
		// user, so it must be non-null here.
		mCurrentUser = JfslApplication.getInstance().getCurrentUser();
		
		dac = new DistrictAddressControl(this);
		districName.setText(mCurrentUser.getDistrict());
		mBroadcastReceiver = new MyBroadcastReceiver();
		// 获取当前小区
		contents = dac.getDistrictAddressData();
		// Finds the stored district whose name equals the user's district; ClickItem stays null
		// when no entry matches or the list is empty.
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i).getName().equals(mCurrentUser.getDistrict())) {
				ClickItem = contents.get(i);
				break;
			}
		}
		// 注册广播监听
		mIntentFilter = new IntentFilter();
		// Every action added here is handled in MyBroadcastReceiver; the receiver is unregistered
		// in onDestroy.
		mIntentFilter.addAction("broad_change_district");
		mIntentFilter.addAction("broad_add_district");
		mIntentFilter.addAction("broad_delete_district");
		mIntentFilter.addAction("refresh_userinfo");
		mIntentFilter.addAction("there_is_update");
		mIntentFilter.addAction("viewPagerInTouch");
		mIntentFilter.addAction("viewPagerOutTouch");
		registerReceiver(mBroadcastReceiver, mIntentFilter);

		// Bound through the application context, which onDestroy also uses to unbind.
		bindMessagePushService();
		requestServiceItemsAndSave();

	}

	/**
	 * Adds a tab whose indicator is the inflated view and whose content is the given activity
	 * intent.
	 */
	private void setIndicator(View v, String tag, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(tag)
				.setIndicator(v).setContent(intent));
	}

	// 清理缓存
	@Override
	protected void onDestroy() {
		// Unbinds only when bindService reported success; the listener is removed and the service
		// shut down first so it stops delivering notices to this activity.
		if (isServiceBind) {
			if (messageService != null) {
				messageService.removeNoticeMessageListener(this);
				messageService.shutdown();
			}
			getApplicationContext().unbindService(serviceConnection);
			messageService = null;
		}
		super.onDestroy();
		// Recycled after super.onDestroy so the avatar's pixel memory is released even if the
		// download thread has stored a bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		unregisterReceiver(mBroadcastReceiver);
	}
	/**
	 * 判断个人头像是否存在
	 * 
	 * @return
	 */
	public boolean isFigureExit() {
		// Besides answering whether the cached avatar exists, this sets figurePath, which
		// resetFigureFunc and downloadFile rely on; the path is CURRENT_USER_FIGURE_POSITION plus
		// the user's phone plus ".jpg", and it is only recomputed when external storage is
		// mounted.
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		}
		if (sdDir != null) {
			figurePath = Constants.CURRENT_USER_FIGURE_POSITION
					+ JfslApplication.getInstance().getCurrentUser().getPhone()
					+ ".jpg";
		}
		if (figurePath != null) {
			File file = new File(figurePath);
			// True only for an existing regular file; a directory at that path counts as absent.
			if (!file.isDirectory()) {
				if (file.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Downloads the avatar on a new thread; an empty figure URL ends the thread without changes,
	 * and on success the bitmap replaces mBitmap, is written to figurePath and a
	 * figure_download_complete broadcast tells listeners to reload it.
	 */
	private void downloadFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String figureUrl = JfslApplication.getInstance()
						.getCurrentUser().getFigureUrl();
				// 判断头像地址是否为空
				if ("".equals(figureUrl))
					return;
				// A null result from getBitmap leaves mBitmap null after the old bitmap is
				// recycled, so no file is written and no broadcast is sent.
				Bitmap tmpBitmap = getBitmap(figureUrl);
				if (mBitmap != null) {
					mBitmap.recycle();
				}
				mBitmap = tmpBitmap;
				if (mBitmap != null) {
					saveFile(mBitmap, figurePath);
					Intent i = new Intent();
					i.setAction("figure_download_complete");
					sendBroadcast(i);
				}
			}
		}).start();
	}

	/**
	 * Deletes the cached avatar file and downloads a fresh copy; isFigureExit must run first
	 * because it fills figurePath for the later save.
	 */
	public void resetFigureFunc() {
		if (isFigureExit()) {
			File f = new File(figurePath);
			f.delete();
		}
		// 判断是否有sd卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downloadFile();
		}
	}

	/**
	 * 获取bitmap
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap getBitmap(String path) {
		// Opens a GET connection with a 5-second connect timeout and decodes the body only on HTTP
		// 200; any other status, a malformed URL or an IO error yields null.
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				return BitmapFactory.decodeStream(is);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The finally block above runs before either return, so the stream is closed and the
		// connection disconnected in every case.
		return null;
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 * @param fileName
	 */
	private void saveFile(Bitmap bm, String fileName) {
		// Creates the avatar directory on demand and writes the bitmap as JPEG at quality 80; a
		// file that cannot be opened is only logged.
		if (bm == null) {
			return;
		}
		File dirFile = new File(Constants.CURRENT_USER_FIGURE_POSITION);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(myCaptureFile);
			bos = new BufferedOutputStream(fos);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Class-based overload used by the login dialog; after starting the screen it calls
	 * popAllActivityExceptOne on TitleActivity's screen manager with the same class.
	 */
	private void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		TitleActivity.getScreenManager().popAllActivityExceptOne(clazz);
	}

	/**
	 * Public entry for other screens to switch tabs; onTabChanged then refreshes currentTabID and
	 * the title bar.
	 */
	public void jump2Tab(int number) {
		currentTabID = number;
		mTabHost.setCurrentTab(currentTabID);
	}

	/**
	 * Width in pixels that the text would take when drawn with the view's current paint, including
	 * its text size.
	 */
	public static float getTextViewLength(TextView textView, String text) {
		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		return paint.measureText(text);
	}

	/**
	 * Reads the index from the tab host rather than parsing tabId, then adjusts the title bar for
	 * that tab.
	 */
	@Override
	public void onTabChanged(String tabId) {
		// 获取当前Tab标签ID
		currentTabID = this.mTabHost.getCurrentTab();
		// Entering tab 0 broadcasts broad_scroll_2_top so its page can scroll back up, and
		// restores the orange background on ll_layout.
		if (currentTabID == 0) {
			Intent i = new Intent();
			i.setAction("broad_scroll_2_top");
			sendBroadcast(i);
			mPhoneBtn.setVisibility(View.VISIBLE);
			location.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ll_layout))
					.setBackgroundColor(Color.rgb(255, 134, 45));
			add.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.VISIBLE);
			mPhoneBtn.setVisibility(View.VISIBLE);
		}
		
		
		// The search button is visible only on tab 3, where its click broadcasts neighbor_search.
		if (currentTabID == 3) {
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			btn_search.setVisibility(View.VISIBLE);
		} else {
			btn_search.setVisibility(View.INVISIBLE);
		}
		
	}

	

	/**
	 * Every touch passes through the fling detector first; when a fling switches tabs, the event
	 * is turned into ACTION_CANCEL so child views abandon the gesture instead of treating it as a
	 * tap.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (tabGestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Handles the title bar's district name, more and search buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distric_name:
			String aflag = SharedPreferencesUtil.getFromFile(this,"isAnony");
			if(!"1".equals(aflag)){
				Intent intent = new Intent(this,AboutMeDistrictActivity.class);
				startActivity(intent);
			}
			break;
		// mMenuPopupWindow holds the FunctionView built in initMenu, so it is cast back to call
		// show.
		case R.id.btn_more:
			((FunctionView) mMenuPopupWindow).show();
			break;
		case R.id.btn_search:
			// 在邻居圈进行搜索
			Intent intent = new Intent();
			intent.setAction("neighbor_search");
			sendBroadcast(intent);
			break;
		default:
			break;
		}

	}
	

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		// The icon order must match the order of the function string array and the Menu_
		// constants.
		int[] icons = { R.drawable.icon_share, R.drawable.icon_code,
				R.drawable.icon_hand };
		String[] array = getResources().getStringArray(R.array.function);
		FunctionView menuView = new FunctionView(this);
		menuView.setMenuItem(array, icons, add);
		ArrayList<View> menuItem = menuView.getMenuItem();
		// Kept as a PopupWindow field so the menu listener can dismiss it after an item is picked.
		mMenuPopupWindow = menuView;
		View item;
		int itemCount = menuItem.size();
		for (int i = 0; i < itemCount; i++) {
			item = menuItem.get(i);
			// The index tag is what onClickMenuItemListener switches on.
			item.setTag(i);
			item.setOnClickListener(onClickMenuItemListener);
		}
	}
	
	/**
	 * Offers registration or login; both buttons open the chosen screen through the class-based
	 * startActivity overload and then close the dialog.
	 */
	private  void loginPopwindow(){
		 final JfslAlertDialog dialog = new JfslAlertDialog(this);
		 dialog.setTitle("注册提示").setPositiveButtonClickListener("注册",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(PhoneRegisterActivity.class);
							dialog.dismiss();
						}
					}).setNegativeButtonClickListener("登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(LoginActivity.class);
					dialog.dismiss();
				}
			}).setMessage("此功能需要登录或注册，是否跳转？")
			   .show();
	}

	/**
	 * 展示tab窗口
	 */
	@SuppressWarnings("deprecation")
	private void initPopWindow() {
		// Builds a full-screen district picker below the title bar listing contents; tapping the
		// outer layout dismisses it, goto_select opens the district management screen, and the
		// title arrow points up while it shows. It also creates lv and sda, which
		// refreshTitleAfterChg uses.
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popup_district, null);
		lv = (ListView) contentView.findViewById(R.id.main_district_list);
		LinearLayout parent = (LinearLayout) contentView
				.findViewById(R.id.parent_layout);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		// The adapter wraps the contents list as it stands now; later reloads replace the field,
		// so refreshTitleAfterChg builds a new adapter.
		sda = new SelectDistrictAdapter(this, contents);
		lv.setAdapter(sda);
		lv.setBackgroundColor(getResources().getColor(R.color.line_white));
		contentView.findViewById(R.id.district_hint).setVisibility(
				View.VISIBLE);
		TextView goSelect = (TextView) contentView
				.findViewById(R.id.goto_select);
		goSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(JfslMainTabActivity.this,AboutMeDistrictActivity.class));
				if (popupWindow != null && popupWindow.isShowing()) {
					 popupWindow.dismiss();
					 popupWindow=null;
				}
			}
		});
		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin equal to titleBarHeight keeps the list from covering the title bar.
		params.setMargins(0, titleBarHeight, 0, 0);
		layout.setLayoutParams(params);
		popupWindow = new PopupWindow(contentView, Util.getDeviceWidth(),
				Util.getDeviceHeight());
		popupWindow.setContentView(contentView);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		int[] location = new int[2];
		titleBar.getLocationOnScreen(location);
		popupWindow.showAtLocation(titleBar, 0, Util.getDeviceWidth(),
				location[1] + titleBar.getHeight());
		// Puts the down arrow back on the district name when the popup closes by any route.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				 Drawable drawable= getResources().getDrawable((R.drawable.district_changed_down));
				 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				 districName.setCompoundDrawables(null, null, drawable, null);
			}
		});
		districName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.district_changed_up, 0);
	}

	/**
	 * 绑定推送消息服务
	 */
	private void bindMessagePushService() {
		// Registers this activity as a notice listener once the service connects; isServiceBind
		// records whether bindService succeeded so onDestroy only unbinds a real binding.
		Logger.d(this.toString(), "Bind Message Push Servcie.");
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logger.d(this.toString(), "Service is DisConnected....");
				messageService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Logger.d(this.toString(), "Service is Connected....");
				messageService = ((MessagePushService.LocalBinder) binder)
						.getService();
				messageService.addNoticeMessageListener(JfslMainTabActivity.this);
			}
		};
		// BIND_AUTO_CREATE creates the service if needed, though onCreate has already started it.
		isServiceBind = getApplicationContext().bindService(
				new Intent(this, MessagePushService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 重新启动推送服务
	 */
	private void doRestartServer() {
		// Fetches the push server address on a new thread and always posts a CHAT_IP_PORT message,
		// carrying the response or null when the request throws.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChatIpPortResponse response = null;
				ChatIpPortRequest request = new ChatIpPortRequest();
				JfslApplication app = JfslApplication
						.getInstance();
				request.setToken(app.getCurrentUser().getToken());
				try {
					response = DefaultHttpApiClient.getDefaulRestApiClient()
							.execute(request);
				} catch (HttpApiException e) {
					// A null obj tells mHandler the request failed, which makes it shut the push
					// service down.
					Message message = Message.obtain();
					message.obj = null;
					message.what = CHAT_IP_PORT;
					mHandler.sendMessage(message);
					e.printStackTrace();
					return;
				}
				Message message = Message.obtain();
				message.obj = response;
				message.what = CHAT_IP_PORT;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Handles the QR scanner result; JSON text opens the screen built by JfslJsonUtil, a URL opens
	 * WebActivity, and any other text opens the plain text result screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scanner puts its decoded text in the "result" extra.
				Bundle bundle = data.getExtras();
				String urlStr = bundle.getString("result");

				// 如果为url，则转向到本地网页
				try {
					Intent intent2 = new Intent();
					JSONObject obj = StringUtils.getJsonFromString(urlStr);
					if (obj != null) {
						// Json串
						intent2 = JfslJsonUtil
								.getIntent(getBaseContext(), obj);
						startActivity(intent2);
					} else if (AboutMeMainActivity.isUrl(urlStr)) {
						Intent i = new Intent();
						i.setClass(this, WebActivity.class);
						Bundle bundleParam = new Bundle();
						bundleParam.putString("KEY_URL", urlStr);
						bundleParam.putString("title", "扫描结果");
						i.putExtras(bundleParam);
						startActivity(i);
					} else {
						Intent i = new Intent();
						i.putExtra("url", urlStr);
						i.setClass(JfslMainTabActivity.this,
								QRCodeScanerTextActivity.class);
						startActivity(i);
					}
					// Reported only when the chosen screen was started without an exception.
					Util.collectMsg(Rule.CodingSuccess);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == -2) {
				// -2 is the result code this branch treats as a failed camera start and reports
				// with a toast.
				Util.toastMessage(this, "启动相机失败，请确认是否有权限。", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * Turns horizontal flings into tab switches: a swipe to the right moves to the previous tab
	 * and a swipe to the left to the next, e.g. a left swipe of 150 pixels on tab 2 opens tab 3.
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Minimum travel in pixels; a vertical travel of this size or more rejects the fling.
		 */
		private static final int ON_TOUCH_DISTANCE = 120;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isTabChanged = false;
			// Flings are ignored while a ViewPager inside a tab reports that it is being touched.
			if(!touchAble){
				return isTabChanged;
			}
			// For example a swipe moving 200 pixels sideways and 130 pixels down is rejected,
			// since 130 is at least 120.
			if (e2.getY() - e1.getY() >= ON_TOUCH_DISTANCE || e1.getY() - e2.getY() >= ON_TOUCH_DISTANCE) {
				return isTabChanged;
			} else if (e2.getX() - e1.getX() >= ON_TOUCH_DISTANCE) {
				// On tab 0 this gives -1 and the fling is not consumed.
				currentTabID = JfslMainTabActivity.this.mTabHost
						.getCurrentTab() - 1;
				if (currentTabID < 0) {
					return isTabChanged;
				}

			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
				// Uses currentTabID as last set by onTabChanged; an anonymous user swiping from
				// tab 3 toward tab 4 gets the login dialog and stays on tab 3.
				if(currentTabID+1 == 4){
					String aflag = SharedPreferencesUtil.getFromFile(getBaseContext(),
							"isAnony");
					if("1".equals(aflag)){
						loginPopwindow();
						JfslMainTabActivity.this.mTabHost.setCurrentTab(currentTabID);
						return isTabChanged;
					}
				}
				currentTabID = JfslMainTabActivity.this.mTabHost
						.getCurrentTab() + 1;
				// On the last tab the next index is 5, which is not above the count of 5, so the
				// clamp below brings it back to 4 and no switch happens.
				if (currentTabID > JfslMainTabActivity.this.mTabHost
						.getTabCount()) {
					return isTabChanged;
				}
			}
			if (currentTabID >= JfslMainTabActivity.this.mTabHost.getTabCount()) {
				currentTabID = JfslMainTabActivity.this.mTabHost.getTabCount() - 1;
			}

			if (currentTabID < 0) {
				currentTabID = 0;
			}
			// Returns true only when the tab actually changed, which makes dispatchTouchEvent
			// cancel the event.
			if (JfslMainTabActivity.this.mTabHost.getCurrentTab() != currentTabID) {
				JfslMainTabActivity.this.mTabHost.setCurrentTab(currentTabID);
				isTabChanged = true;
			}
			return isTabChanged;
		}
	}

	/**
	 * Fetches the service item list in the background and, on code 0, stores it in JfslApplication
	 * and rebuilds the storeType map; the task returns null in every case, so callers get nothing
	 * back.
	 */
	class ServiceItemsTask
			extends
			AsyncTask<SortServiceListRequest, Void, SortServiceListResponse> {

		@Override
		protected SortServiceListResponse doInBackground(
				SortServiceListRequest... params) {
			SortServiceListRequest request = params[0];
			SortServiceListResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			if (response != null && response.getCode() == 0) {
				JfslApplication.getInstance()
						.setServiceItems(response.getServiceSortList());
				// Cleared before refilling so entries from an earlier list do not survive.
				JfslApplication.storeType.clear();
				// 所有商户名MAP
				for (ServiceSortListItem item : response.getServiceSortList()) {
					// The target URL is lowercased before parsing, so both the orgtype key and its
					// value are matched in lowercase.
					JSONObject obj = StringUtils.getJsonFromString(item
							.getTargetUrl().toLowerCase());
					if (obj != null && obj.has("orgtype")) {
						// Json串
						try {
							JfslApplication.storeType.put(obj.getString("orgtype"),
									item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The item with this exact title is also stored under the key "url".
					if ("便利店".equals(item.getTitle())) {
						JfslApplication.storeType.put("url", item);
					}
				}
				return null;
			} else {
				return null;
			}

		}
	}

	/**
	 * 改变小区
	 */
	private void changeDistrict() {
		// Sends the district change request for the row at operationPos on a new thread and
		// reports the outcome to mHandler; with no row picked it only posts DISMISS_PROGRESS.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChangeDistrictRequest request = new ChangeDistrictRequest();
				if (operationPos == -1) {
					mHandler.sendEmptyMessage(DISMISS_PROGRESS);
				} else {
					request.setDistrictId(contents.get(operationPos)
							.getDistrictId());
					mCurrentUser = ((JfslApplication) getApplicationContext())
							.getCurrentUser();
					request.setToken(mCurrentUser.getToken());
					ChangeDistrictResponse response = null;
					try {
						response = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						Message message = Message.obtain();
						// A null response and a negative code both become REQUEST_FAILED, the
						// first with the generic network error text and the second with the
						// server's message; any other code counts as success.
						if (response == null) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = getResources().getString(
									R.string.network_occur_error);
						} else if (response.getCode() < 0) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = response.getMsg();
						} else {
							message.arg1 = REQUEST_CHG_SUCCESS;
							message.what = REQUEST_CHG_SUCCESS;
						}
						mHandler.sendMessage(message);
					} catch (HttpApiException e) {
						// Exceptions from the client are reported the same way as a null response.
						e.printStackTrace();
						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = getResources().getString(
								R.string.network_occur_error);
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 完成小区切换后，应用的标题栏。
	 */
	public void refreshTitleAfterChg() {
		// 刷新数据库中的默认地址信息
		for (int i = 0; i < contents.size(); i++) {
			// Marks only the district matching ClickItem's id as preferred, so exactly one row
			// carries "1" when the ids are unique; runs on the main thread through mHandler.
			contents.get(i).setPreferred("0");
			if (ClickItem.getDistrictId().equals(
					contents.get(i).getDistrictId())) {
				contents.get(i).setPreferred("1");
			}
		}
		// The stored table is replaced with the updated list, which is then read back into a new
		// contents list.
		dac.clearData();
		dac.setData(contents);
		contents.clear();
		if (sda != null) {
			sda.notifyDataSetChanged();
		}
		// 准备adapter数据
		contents = dac.getDistrictAddressData();
		// A new adapter over the reloaded list is set on lv, which initPopWindow must have
		// created.
		sda = new SelectDistrictAdapter(JfslMainTabActivity.this, contents);
		lv.setAdapter(sda);
		// The chosen district is written both to the stored user record and to the application's
		// in-memory user so both agree.
		UserDataControl udc = new UserDataControl(this);
		User cui = udc.getCurrentUser();
		cui.setDistrict(ClickItem.getName());
		cui.setDistrictId(ClickItem.getDistrictId());
		udc.updateUser(cui);
		JfslApplication.getInstance().getCurrentUser()
				.setDistrict(ClickItem.getName());
		JfslApplication.getInstance().getCurrentUser()
				.setDistrictId(ClickItem.getDistrictId());
		mCurrentUser = JfslApplication.getInstance().getCurrentUser();
		// This broadcast is also received by MyBroadcastReceiver in this class, which finishes the
		// switch by clearing caches and restarting the push connection.
		Intent i = new Intent();
		i.setAction("broad_change_district");
		sendBroadcast(i);
	}

	/**
	 * Reacts to the actions registered in onCreate: district change, add and delete reload the
	 * list and re-find ClickItem, refresh_userinfo refetches service items, and the two viewPager
	 * actions toggle fling support.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A district change clears the cached service phone and discount data, updates the
			// title, asks tab 3 to refresh its orders when it is showing, requests a new push
			// server address and refetches service items.
			if (intent.getAction().equals("broad_change_district")) {
				// 切换小区成功，重新加载客服电话界面
				ServicePhoneControl spc = new ServicePhoneControl(JfslMainTabActivity.this);
				spc.clearSerPhoneData();
				DiscountDataControl dis = new DiscountDataControl(JfslMainTabActivity.this);
				dis.clearGoodsData();
				contents = dac.getDistrictAddressData();
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i).getName()
							.equals(mCurrentUser.getDistrict())) {
						ClickItem = contents.get(i);
						break;
					}
				}
				mCurrentUser = JfslApplication.getInstance()
						.getCurrentUser();
				districName.setText(mCurrentUser.getDistrict());
				if (mTabHost.getCurrentTab() == 3) {
					Intent i = new Intent();
					i.setAction("broad_refresh_order_info");
					sendBroadcast(i);
				}

				// 重启推送服务
				doRestartServer();
				// Refetched because the service list depends on the user's token and district.
				requestServiceItemsAndSave();
				return;
			} else if (intent.getAction().equals("broad_delete_district")) {
				// Adding or deleting a district only reloads the list and re-finds the current
				// entry by name; the title is left unchanged.
				contents = dac.getDistrictAddressData();
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i).getName()
							.equals(mCurrentUser.getDistrict())) {
						ClickItem = contents.get(i);
						break;
					}
				}
				return;
			} else if (intent.getAction().equals("broad_add_district")) {
				contents = dac.getDistrictAddressData();
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i).getName()
							.equals(mCurrentUser.getDistrict())) {
						ClickItem = contents.get(i);
						break;
					}
				}
				return;
			} else if ("refresh_userinfo".equals(intent.getAction())) {
				requestServiceItemsAndSave();
			} else if ("there_is_update".equals(intent.getAction())) {
				// 有更新时这里不做处理
			} else if (intent.getAction().equals("viewPagerInTouch")) {
				// While a ViewPager inside a tab is being touched, onFling ignores swipes so the
				// pager keeps them.
				touchAble = false;
			} else if (intent.getAction().equals("viewPagerOutTouch")) {
				touchAble = true;
			}
		}
	}

	/**
	 * Lists districts for the picker, shows the check image on the row marked preferred "1" and
	 * starts a district change when another district is tapped.
	 */
	public class SelectDistrictAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater = null;
		private ViewHolder holder;
		private List<DistrictAddress> districtList;

		public SelectDistrictAdapter(Context context,
				List<DistrictAddress> data) {
			// Keeps the list reference it is given, so it reflects later changes to that same list
			// but not a new list assigned to contents.
			this.context = context;
			districtList = data;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return districtList.size();
		}

		@Override
		public Object getItem(int position) {
			return districtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is supplied, otherwise reuses the ViewHolder
		 * stored in its tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup_district_items,
						null);
				holder = new ViewHolder();
				holder.district_name = (TextView) convertView
						.findViewById(R.id.main_district_name);
				holder.is_select = (ImageView) convertView
						.findViewById(R.id.main_isselect_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name view's tag holds the district id.
			holder.district_name.setText(districtList.get(position).getName());
			holder.district_name.setTag(districtList.get(position)
					.getDistrictId());
			// 高亮当前区域
			if ("1".equals(districtList.get(position).getPreferred())) {
				// INVISIBLE rather than GONE keeps row widths the same whether or not the check
				// image shows.
				holder.is_select.setVisibility(View.VISIBLE);
			} else {
				holder.is_select.setVisibility(View.INVISIBLE);
			}
			// The listener captures this row's position and looks it up in contents, so contents
			// and the adapter's list must line up.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current district does nothing but close the popup; another
					// district becomes ClickItem and is sent to the server.
					if (!contents.get(position).getDistrictId()
							.equals(ClickItem.getDistrictId())) {
						ClickItem = contents.get(position);
						operationPos = position;
						changeDistrict();
					}
					// The popup is dismissed on every tap, whether or not a change was started.
					popupWindow.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Runs on the main thread and applies results that worker threads post: district change
	 * outcomes and the new push server address.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The local list, stored user and title are updated only after the server accepted the
			// change.
			case REQUEST_CHG_SUCCESS:
				refreshTitleAfterChg();
				Util.closeDialog();
				break;
			// The toast text is the message's obj: the server message or the network error string.
			case REQUEST_FAILED:
				Util.closeDialog();
				Util.toastMessage(JfslMainTabActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT);
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
			// Null or a non-zero code shuts the push service down; a response with both ip and
			// port stores them in JfslApplication and restarts the service on that address.
			case CHAT_IP_PORT:
				Object obj = msg.obj;
				// 请求失败
				if (obj == null) {
					// Service calls run on new threads, keeping any network work of shutdown and
					// restart off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (messageService != null) {
								messageService.shutdown();
							}
						}
					}).start();
					return;
				}
				ChatIpPortResponse response = (ChatIpPortResponse) obj;
				if (response.getCode() != 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (messageService != null) {
								messageService.shutdown();
							}
						}
					}).start();
					return;
				}
				final ChatAddr chatAddr = response.getChatAddr();
				// Both ip and port must be non-empty, otherwise the service is shut down instead
				// of restarted.
				if (StringUtils.hasLength(chatAddr.getIp())
						&& StringUtils.hasLength(chatAddr.getPort())) {
					// The port text is parsed as a decimal integer and stored back as its string
					// form.
					final int port = Integer.valueOf(chatAddr.getPort());
					// 保存消息服务器地址
					JfslApplication app = JfslApplication.getInstance();
					app.setServerIP(chatAddr.getIp());
					app.setPort(String.valueOf(port));
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (messageService != null) {
								messageService.resetNettyInfo(chatAddr.getIp(),
										port);
								messageService.restart();
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (messageService != null) {
								messageService.shutdown();
							}
						}
					}).start();
				}
				break;
			}
		}
	};

	/**
	 * Called by the push service for each notice; a null notice is ignored, and the content is
	 * forwarded to mHandler under MSG_NOTIFY_MSG.
	 */
	@Override
	public void handleMessage(NoticeMessage message) {
		if (message != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_NOTIFY_MSG,
					message.getContent()));
		}
	}

	// 监听android系统返回按键
	private long exitTime = 0;

	/**
	 * Back closes an open district popup first; otherwise the first press shows the exit hint and
	 * a second press within 4000 ms closes every activity through the screen manager, e.g. presses
	 * at 0 s and 3 s exit while presses at 0 s and 5 s only show the hint again.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN starts these actions, so one press is counted once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else if ((System.currentTimeMillis() - exitTime) > 4000) {
				// Records the time of this press so the next one can be compared against the 4000
				// ms window.
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getResources().getString(
								R.string.click_again_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				TitleActivity.getScreenManager().popAllActivity();
			}
		}
		// All other keys keep their normal handling.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		// Back events are consumed, both down and up, so the activity's default back handling
		// never runs.
		return true;
	}
}
