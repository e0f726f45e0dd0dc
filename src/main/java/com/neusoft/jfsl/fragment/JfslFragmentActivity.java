/*
 * Main tabbed screen: a ViewPager of four pages follows a bottom tab bar with a sliding indicator
 * line, and the title bar's district name opens a popup list of the user's districts. Picking a
 * different district sends a change request on a worker thread. mHandler receives the result,
 * updates the stored district data and broadcasts "broad_change_district". The receiver registered
 * in onCreate then clears cached data, updates the title and fetches a chat address, which
 * mHandler uses to reconnect or shut down the bound MessagePushService. At start the screen also
 * deletes and re-downloads the user's avatar on external storage.
 */
package com.neusoft.jfsl.fragment;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeDistrictActivity;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.ChatAddr;
import com.neusoft.jfsl.api.request.ChangeDistrictRequest;
import com.neusoft.jfsl.api.request.ChatIpPortRequest;
import com.neusoft.jfsl.api.response.ChangeDistrictResponse;
import com.neusoft.jfsl.api.response.ChatIpPortResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DiscountDataControl;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.ServicePhoneControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.model.NoticeMessage;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.CheckAppVersionAndUpdate;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.ShareUtils;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;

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

public class JfslFragmentActivity extends FragmentActivity implements OnClickListener,
		MessageListener<NoticeMessage> {
	/**
	 * What-codes for mHandler. CHAT_IP_PORT carries a ChatIpPortResponse, or null, from
	 * doRestartServer. The REQUEST_* codes below carry the outcome of changeDistrict.
	 */
	private static final int DISMISS_PROGRESS = 8;
	private static final int CHAT_IP_PORT = 9;
	private static final int MSG_NOTIFY_MSG = 3;
	/**
	 * Number of tabs. The screen width is divided by it for tab widths and for the indicator's
	 * width and offsets; for example, 1080 px wide gives 270 px per tab.
	 */
	private static int TABCOUNT = 4;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pages backing the adapter, in tab order. Index i matches tab i in onClick and
	 * onPageSelected.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private ImageView mTabLine;// 底部横线
	private LinearLayout newsLayout;
	private TextView news;
	private ImageView newsImg;

	private LinearLayout servicesLayout;
	private TextView services;
	private ImageView serviceImg;

	private LinearLayout neighborLayout;
	private TextView neighbor;
	private ImageView neighborImg;

	private LinearLayout meLayout;
	private TextView me;
	private ImageView meImg;

	private RelativeLayout titleBar;
	private ImageButton add;
	private TextView districName;
	private PopupWindow popupWindow;
	private ListView lv;
	private SelectDistrictAdapter sda;
	/**
	 * 设备屏幕宽
	 */
	private int deviceWidth;
	/**
	 * 设备屏幕高
	 */
	private int deviceHeight;
	/**
	 * Index of the selected page. onPageScrolled pairs it with the scroll position to tell which
	 * way the indicator is moving.
	 */
	private int currentIndex;
	/**
	 * Text color of the selected tab label; resetTextView sets the other labels back to grey.
	 */
	private int color;
	/**
	 * Full path of the cached avatar file. Only isFigureExit sets it, and only when external
	 * storage is mounted; otherwise it stays null.
	 */
	private String figurePath = null;
	/**
	 * Avatar decoded by the download thread; recycled in onDestroy.
	 */
	public Bitmap mBitmap;

	private ServiceConnection serviceConnection;
	private MessagePushService messageService;
	/**
	 * Result of bindService; onDestroy unbinds only when it is true.
	 */
	private boolean isServiceBind;
	private User mCurrentUser;
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;

	/**
	 * Time of the last back press that showed the exit hint. A second press within 4000 ms of it
	 * finishes the activity.
	 */
	private long exitTime = 0;
	private DistrictAddressControl dac;
	/**
	 * District chosen in the popup. refreshTitleAfterChg reads it once the server accepts the
	 * change, so it is set before changeDistrict starts.
	 */
	private DistrictAddress ClickItem;
	/**
	 * District list shown in the popup. Row clicks and changeDistrict index into it by position,
	 * so it has to stay in step with the adapter's rows.
	 */
	List<DistrictAddress> contents = new ArrayList<DistrictAddress>();
	private static final int REQUEST_FAILED = 0x005;
	private static final int REQUEST_CHG_SUCCESS = 0x006;
	private static final int SHOW_PROGRESS = 0x007;
	/**
	 * Last created instance, exposed by getInstance. onDestroy clears it only if it still points
	 * at this activity, so a newer instance is not wiped.
	 */
	private static JfslFragmentActivity _mSelf;
	/**
	 * Created on the main thread, so handleMessage runs there. Worker threads post their results
	 * here, and dialogs and views are updated only from this point.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_MSG:
				break;
			case REQUEST_FAILED:
				// Closes the progress dialog, then toasts the error text when the worker supplied
				// one.
				Util.closeDialog();
				if (msg.obj != null) {
					Toast.makeText(JfslFragmentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CHG_SUCCESS:
				// Refreshes the list and the user data first, then closes the dialog that
				// SHOW_PROGRESS opened.
				refreshTitleAfterChg();
				Util.closeDialog();
				break;
			case SHOW_PROGRESS:
				Util.showProgressDialog(JfslFragmentActivity.this,
						getString(R.string.data_loading));
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
			case CHAT_IP_PORT:
				// A null object (the request threw) or a nonzero code shuts the push service down.
				// A response with both ip and port stored reconnects the service to them. An empty
				// ip or port also shuts it down. Each service call runs on its own new thread, off
				// the main thread.
				Object obj = msg.obj;
				if (obj == null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (messageService != null) {
								messageService.shutdown();
							}
						}
					}).start();
				} else {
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
					} else {
						final ChatAddr chatAddr = response.getChatAddr();
						if (StringUtils.hasLength(chatAddr.getIp())
								&& StringUtils.hasLength(chatAddr.getPort())) {
							// The port text becomes an int; for example, "9000" becomes 9000 and
							// is stored back in the application as "9000".
							final int port = Integer.valueOf(chatAddr.getPort());
							JfslApplication app = JfslApplication.getInstance();
							app.setServerIP(chatAddr.getIp());
							app.setPort(port + "");
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The new address is handed to the service before restart is
									// called.
									if (messageService != null) {
										messageService.resetNettyInfo(chatAddr.getIp(), port);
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
					}
				}
				break;
			}
		}
	};
	/**
	 * Returns the live instance, or null before the first onCreate and after that instance's
	 * onDestroy.
	 */
	public static JfslFragmentActivity getInstance() {

		return _mSelf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_mSelf = this;
		setContentView(R.layout.fragment_main);
		CheckAppVersionAndUpdate cavau = new CheckAppVersionAndUpdate();
		cavau.checkVersion(JfslFragmentActivity.this, false, "main");
		Util.setDeviceWidthHeight(this);
		ShareUtils.regToWX(getApplicationContext());
		// init
		Intent intent = new Intent(this, MessagePushService.class);
		// The service is started as well as bound, so under Android's rules the unbind in
		// onDestroy alone does not stop it.
		startService(intent);
		bindMessagePushService();
		// Deletes any cached avatar and starts a fresh download; this is also the step that sets
		// figurePath.
		resetFigureFunc();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		deviceHeight = wm.getDefaultDisplay().getHeight();// 屏幕高
		deviceWidth = wm.getDefaultDisplay().getWidth();// 屏幕宽

		// Title bar height defaults to the dimension resource. Whenever the screen height is
		// known, it is replaced by one twelfth of that height; for example, 1920 px gives 160 px.
		int height = (int) getResources().getDimension(R.dimen.title_bar_height);
		if (deviceHeight != 0) {
			height = deviceHeight / 12;
		}
		titleBar = (RelativeLayout) findViewById(R.id.title_bar_main);
		add = (ImageButton) titleBar.findViewById(R.id.btn_more);
		add.setOnClickListener(this);
		districName = (TextView) titleBar.findViewById(R.id.distric_name);
		districName.setOnClickListener(this);
		titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

		color = Color.rgb(0x68, 0xa1, 0xf8);
		// Must follow the reads of deviceWidth and deviceHeight above, because every size in
		// initView is derived from them.
		initView();

		// The title shows the district of the user held by the application.
		mCurrentUser = JfslApplication.getInstance().getCurrentUser();

		dac = new DistrictAddressControl(this);

		districName.setText(mCurrentUser.getDistrict());

		// Listens for the three district broadcasts, including the one refreshTitleAfterChg sends
		// itself; unregistered in onDestroy.
		mBroadcastReceiver = new MyBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("broad_change_district");
		mIntentFilter.addAction("broad_add_district");
		mIntentFilter.addAction("broad_delete_district");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * Sizes the tab bar from the screen size, builds the four pages and wires page changes to tab
	 * highlighting and to the sliding indicator line.
	 */
	private void initView() {

		mTabLine = (ImageView) findViewById(R.id.tab).findViewById(R.id.id_tab_line);
		// Each tab icon is one thirteenth of the screen width by one thirty-second of its height;
		// for example, a 1080x1920 screen gives 83x60 px.
		int againHeight = deviceHeight / 32;
		int againWidth = deviceWidth / 13;
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(againWidth, againHeight);

		newsLayout = (LinearLayout) findViewById(R.id.tab).findViewById(R.id.id_tab_news_ly);
		news = (TextView) findViewById(R.id.tab).findViewById(R.id.id_news);
		newsImg = (ImageView) findViewById(R.id.tab).findViewById(R.id.id_news_img);
		newsImg.setLayoutParams(lp2);
		newsLayout.setOnClickListener(this);

		servicesLayout = (LinearLayout) findViewById(R.id.tab).findViewById(R.id.id_tab_service_ly);
		services = (TextView) findViewById(R.id.tab).findViewById(R.id.id_service);
		serviceImg = (ImageView) findViewById(R.id.tab).findViewById(R.id.id_service_img);
		serviceImg.setLayoutParams(lp2);
		servicesLayout.setOnClickListener(this);

		neighborLayout = (LinearLayout) findViewById(R.id.tab).findViewById(R.id.id_tab_neighbor_ly);
		neighbor = (TextView) findViewById(R.id.tab).findViewById(R.id.id_neighbor);
		neighborImg = (ImageView) findViewById(R.id.tab).findViewById(R.id.id_neighbor_img);
		neighborImg.setLayoutParams(lp2);
		neighborLayout.setOnClickListener(this);

		meLayout = (LinearLayout) findViewById(R.id.tab).findViewById(R.id.id_tab_me_ly);
		me = (TextView) findViewById(R.id.tab).findViewById(R.id.id_me);
		meImg = (ImageView) findViewById(R.id.tab).findViewById(R.id.id_me_img);
		meImg.setLayoutParams(lp2);
		meLayout.setOnClickListener(this);

		// Each tab cell takes a quarter of the width and a thirteenth of the height; for example,
		// a 1080x1920 screen gives 270x147 px.
		newsLayout
				.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth / TABCOUNT, deviceHeight / 13));
		servicesLayout
				.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth / TABCOUNT, deviceHeight / 13));
		neighborLayout
				.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth / TABCOUNT, deviceHeight / 13));
		meLayout.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth / TABCOUNT, deviceHeight / 13));

		getResources().getDrawable(R.drawable.tab_me);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
		// The indicator is exactly one tab wide, so its left margin in tab widths gives the
		// highlighted tab.
		lp.width = deviceWidth / TABCOUNT;
		mTabLine.setLayoutParams(lp);
		InformationFragment tab01 = new InformationFragment();
		InformationFragment tab02 = new InformationFragment();
		InformationFragment tab03 = new InformationFragment();
		InformationFragment tab04 = new InformationFragment();
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);
		// Serves pages straight from mFragments, so page count and order follow that list.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// 设置ViewPager 的页面的变化的监听事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					news.setTextColor(color);
					newsImg.setSelected(true);
					break;
				case 1:
					services.setTextColor(color);
					serviceImg.setSelected(true);
					break;
				case 2:
					neighbor.setTextColor(color);
					neighborImg.setSelected(true);
					break;
				case 3:
					me.setTextColor(color);
					meImg.setSelected(true);
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				if (currentIndex == 0 && position == 0)// 0->1
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (positionOffset * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 1 && position == 0) // 1->0
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 1 && position == 1) // 1->2
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (positionOffset * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 2 && position == 1) // 2->1
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 2 && position == 2) // 2->3
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (positionOffset * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 3 && position == 3) // 停留在最后一页
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (deviceWidth * 1.0 / TABCOUNT * 3);
					mTabLine.setLayoutParams(lp);
				} else if (currentIndex == 3 && position == 2) // 3->2
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
							.getLayoutParams();
					lp.leftMargin = (int) (-(1 - positionOffset) * (deviceWidth * 1.0 / TABCOUNT) + currentIndex
							* (deviceWidth / TABCOUNT));
					mTabLine.setLayoutParams(lp);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A pager already on page 0 does not fire onPageSelected for setCurrentItem(0), so the
		// first icon is selected by hand.
		mViewPager.setCurrentItem(0);
		newsImg.setSelected(true);
	}

	/**
	 * Restores the grey label color and unselects every icon; onPageSelected calls it before
	 * highlighting one tab.
	 */
	protected void resetTextView() {
		news.setTextColor(Color.rgb(0x62, 0x65, 0x6b));
		services.setTextColor(Color.rgb(0x62, 0x65, 0x6b));
		neighbor.setTextColor(Color.rgb(0x62, 0x65, 0x6b));
		me.setTextColor(Color.rgb(0x62, 0x65, 0x6b));
		newsImg.setSelected(false);
		serviceImg.setSelected(false);
		neighborImg.setSelected(false);
		meImg.setSelected(false);
	}

	@Override
	protected void onDestroy() {
		if (isServiceBind) {
			if (messageService != null) {
				messageService.removeNoticeMessageListener(this);
			}
			getApplicationContext().unbindService(serviceConnection);
			messageService = null;
		}
		if (_mSelf == this) {
			_mSelf = null;
		}
		super.onDestroy();
		// Frees the avatar pixels once the screen is gone; the null and isRecycled checks keep a
		// second recycle from happening.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * When external storage is mounted, builds figurePath from the avatar folder and the user's
	 * phone with ".jpg", then reports whether a non-directory file exists there. If storage is not
	 * mounted and figurePath was never set, it returns false.
	 */
	public boolean isFigureExit() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		}
		// sdDir only signals that storage is mounted; the path itself comes from Constants and the
		// phone number.
		if (sdDir != null) {
			figurePath = Constants.CURRENT_USER_FIGURE_POSITION
					+ JfslApplication.getInstance().getCurrentUser().getPhone() + ".jpg";
		}

		if (figurePath != null) {
			File file = new File(figurePath);
			if (!file.isDirectory()) {
				if (file.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	// 开启一个子线程去网上下载头像，保存后发送广播通知
	private void downloadFile() {
		// Runs on a background thread. It opens the avatar URL, decodes it into mBitmap, closes
		// the stream, writes the JPEG to figurePath and broadcasts "figure_download_complete". The
		// broadcast goes out even when nothing was decoded; saveFile writes nothing for a null
		// bitmap, so receivers may find no file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求连接来往服务器下载头像
				InputStream is = getImageStream(JfslApplication.getInstance()
						.getCurrentUser().getFigureUrl());
				// BitmapFactory returns null for a null stream or undecodable data, and saveFile
				// then skips writing.
				mBitmap = BitmapFactory.decodeStream(is);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				saveFile(mBitmap, figurePath);
				Intent mIntent = new Intent();
				mIntent.setAction("figure_download_complete");
				sendBroadcast(mIntent);
			}
		}).start();
	}

	public void resetFigureFunc() {
		// isFigureExit must run first, because it fills figurePath, which the download later
		// writes to.
		if (isFigureExit()) {
			// delete old figure
			File file = new File(figurePath);
			file.delete();
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// get new figure
			downloadFile();
		}
	}

	// 根据路径请求服务器下载图片的方法
	public InputStream getImageStream(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @Title: saveFile
	 * @Description: 将Bitmap类型的图片转化成file类型,并保存到sd卡中
	 * @param bm
	 * @param fileName
	 */
	private void saveFile(Bitmap bm, String fileName) {
		// Creates the avatar folder if it is missing; mkdir makes only the last level. It then
		// writes bm as a JPEG at quality 80. The finally block closes the stream when an exception
		// skipped the close in the try.
		if (bm != null) {
			File dirFile = new File(Constants.CURRENT_USER_FIGURE_POSITION);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			File myCaptureFile = new File(fileName);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 获取文字用该TextView的画笔绘制时的像素长度
	public static float getTextViewLength(TextView textView, String text) {
		// Measures with the view's own paint, so the font, size and style set on that TextView
		// decide the pixel width.
		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		float textLength = paint.measureText(text);
		return textLength;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isCap;
		if (ev.getAction() == MotionEvent.ACTION_DOWN && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			isCap = true;
		} else {
			isCap = super.dispatchTouchEvent(ev);
		}
		return isCap;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			if ((System.currentTimeMillis() - exitTime) > 4000)// System.currentTimeMillis()无论何时调用，肯定大于4000
			{

				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.click_again_exit), 500)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// A tab tap moves the pager only when a different tab is chosen, and onPageSelected then
		// updates the highlighting. The district name toggles the popup.
		switch (v.getId()) {
		case R.id.id_tab_news_ly:
			if (currentIndex != 0) {
				currentIndex = 0;
				mViewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.id_tab_service_ly:
			if (currentIndex != 1) {
				currentIndex = 1;
				mViewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.id_tab_neighbor_ly:
			if (currentIndex != 2) {
				currentIndex = 2;
				mViewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.id_tab_me_ly:
			if (currentIndex != 3) {
				currentIndex = 3;
				mViewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.distric_name:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				initPopWindow();
			}
			break;
		case R.id.btn_more:
			showAddWindow();
			break;
		default:
			break;
		}
	}

	private void showAddWindow() {

	}

	/**
	 * Reloads the districts from storage into contents and sizes the popup to fit. It allows one
	 * title-bar height per row, one more for the hint row when there are fewer than
	 * Constants.MaxDistrict districts, and one divider between each pair of rows. For example, 3
	 * rows of 48 px with 1 px dividers below the maximum give 48*3 + 48 + 2 = 194 px.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_district, null);
		lv = (ListView) contentView.findViewById(R.id.main_district_list);
		DistrictAddressControl dac = new DistrictAddressControl(this);
		contents = dac.getDistrictAddressData();
		sda = new SelectDistrictAdapter(this, contents);
		lv.setAdapter(sda);
		lv.setBackgroundColor(getResources().getColor(R.color.line_white));
		int perHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
		int totalHeight = perHeight * sda.getCount();
		if (sda.getCount() < Constants.MaxDistrict) {
			totalHeight += perHeight;
			contentView.findViewById(R.id.district_hint).setVisibility(View.VISIBLE);
			TextView goSelect = (TextView) contentView.findViewById(R.id.goto_select);
			// Opens the district management screen and closes the popup, clearing the field so a
			// later check does not reuse it.
			goSelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JfslFragmentActivity.this, AboutMeDistrictActivity.class);
					startActivity(intent);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
		} else {
			contentView.findViewById(R.id.district_hint).setVisibility(View.GONE);
		}
		Log.i("TAG", "LIST SIZE" + contents.size());
		int h = totalHeight + lv.getDividerHeight() * (sda.getCount() - 1);
		Log.i("TAG", "lv.getDividerHeight() " + lv.getDividerHeight());
		View view = LayoutInflater.from(this).inflate(R.layout.activity_service, null);
		popupWindow = new PopupWindow(view, Util.getDeviceWidth(), h);

		contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		popupWindow.setContentView(contentView);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		// The popup's top edge is placed just under the title bar, using the bar's on-screen y
		// plus its height.
		titleBar.getLocationOnScreen(location);
		// 设置好参数之后再show
		popupWindow.showAtLocation(titleBar, Gravity.NO_GRAVITY, Util.getDeviceWidth(),
				location[1] + titleBar.getHeight());

		// Swaps the title arrow back to "down" whenever the popup closes, whatever closed it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Drawable drawable = getResources().getDrawable(R.drawable.district_changed_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				districName.setCompoundDrawables(null, null, drawable, null);
			}
		});
		// Shows the "up" arrow while the list is open.
		districName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.district_changed_up, 0);
	}

	/**
	 * messageService stays null until onServiceConnected and goes back to null on disconnect, so
	 * each use of it in this class checks for null.
	 */
	private void bindMessagePushService() {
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
				messageService = ((MessagePushService.LocalBinder) binder).getService();
				// Registers this activity for notices; onDestroy removes it again before
				// unbinding.
				messageService.addNoticeMessageListener(JfslFragmentActivity.this);
			}
		};
		isServiceBind = getApplicationContext().bindService(
				new Intent(this, MessagePushService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void handleMessage(NoticeMessage message) {
		if (message != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_NOTIFY_MSG, message.getContent()));
		}
	}

	/**
	 * Requests the chat address with the current user's token on a background thread. The
	 * response, or null when the request throws, reaches mHandler as CHAT_IP_PORT.
	 */
	private void doRestartServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatIpPortRequest request = new ChatIpPortRequest();
				JfslApplication app = JfslApplication.getInstance();
				request.setToken(app.getCurrentUser().getToken());
				ChatIpPortResponse response = null;
				try {
					response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				} catch (HttpApiException e) {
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
	 * Row index of the district picked in the popup; -1 means no row has been picked yet.
	 */
	private int operationPos = -1;

	/**
	 * With no row picked, it only posts DISMISS_PROGRESS. Otherwise it sends the picked district's
	 * id with the user's token on a background thread. A null response or a negative code becomes
	 * REQUEST_FAILED with text to toast; any other code, zero included, becomes
	 * REQUEST_CHG_SUCCESS.
	 */
	private void changeDistrict() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChangeDistrictRequest request = new ChangeDistrictRequest();
				if (operationPos == -1) {
					mHandler.sendEmptyMessage(DISMISS_PROGRESS);
				} else {
					request.setDistrictId(contents.get(operationPos).getDistrictId());

					mCurrentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
					// Set Token.
					request.setToken(mCurrentUser.getToken());
					Log.i("TAG", "mCurrentUser.getToken() set");
					try {
						ChangeDistrictResponse response = DefaultHttpApiClient.getDefaulRestApiClient()
								.execute(request);
						Message message = Message.obtain();
						if (response == null) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = getResources().getString(R.string.network_occur_error);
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
						e.printStackTrace();

						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = getResources().getString(R.string.network_occur_error);
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread after the server accepts the change. It marks only ClickItem's
	 * district as preferred ("1") and rewrites the stored list. It then rebuilds the adapter from
	 * storage and saves the new district into both the stored and in-memory user. Last it
	 * broadcasts "broad_change_district", which makes the receiver clear caches and reconnect
	 * messaging.
	 */
	public void refreshTitleAfterChg() {
		// 重建小区地址列表，设置默认标志
		for (int i = 0; i < contents.size(); i++) {
			contents.get(i).setPreferred("0");
			if (ClickItem.getDistrictId().equals(contents.get(i).getDistrictId())) {
				contents.get(i).setPreferred("1");
			}
		}
		dac.clearData();
		dac.setData(contents);
		// The old adapter holds this same list, so clearing it and then notifying keeps that
		// adapter consistent before a fresh list replaces both.
		contents.clear();
		if (sda != null) {
			sda.notifyDataSetChanged();
		}
		contents = dac.getDistrictAddressData();
		sda = new SelectDistrictAdapter(this, contents);
		lv.setAdapter(sda);

		UserDataControl udc = new UserDataControl(this);
		User cui = udc.getCurrentUser();
		cui.setDistrict(ClickItem.getName());
		cui.setDistrictId(ClickItem.getDistrictId());
		udc.updateUser(cui);
		JfslApplication.getInstance().getCurrentUser().setDistrict(ClickItem.getName());
		JfslApplication.getInstance().getCurrentUser().setDistrictId(ClickItem.getDistrictId());
		mCurrentUser = JfslApplication.getInstance().getCurrentUser();
		Intent intent = new Intent();
		intent.setAction("broad_change_district");
		sendBroadcast(intent);
	}

	/**
	 * Re-reads the districts after another screen adds or deletes one. The list view exists only
	 * once the popup has opened, so the adapter is swapped only then.
	 */
	private void reloadDistrictList() {
		contents = dac.getDistrictAddressData();
		if (lv != null) {
			sda = new SelectDistrictAdapter(this, contents);
			lv.setAdapter(sda);
		}
	}

	/**
	 * Popup rows, each with the district name and a check mark on the preferred one. Tapping a row
	 * other than the user's current district starts the change.
	 */
	public class SelectDistrictAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private ViewHolder holder;
		private List<DistrictAddress> districtList;
		private Context context;

		public SelectDistrictAdapter(Context context, List<DistrictAddress> data) {
			this.context = context;
			this.districtList = data;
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
			// Row id is just the position, so ids shift when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup vp) {

			// Recycled rows reuse the ViewHolder kept in their tag instead of looking up child
			// views again.
			if (view == null) {
				view = mInflater.inflate(R.layout.popup_district_items, null);
				holder = new ViewHolder();
				holder.district_name = (TextView) view.findViewById(R.id.main_district_name);
				holder.is_select = (ImageView) view.findViewById(R.id.main_isselect_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.district_name.setText(districtList.get(position).getName());
			holder.district_name.setTag(districtList.get(position).getDistrictId());
			// Only the exact string "1" counts as preferred; anything else, null included, hides
			// the mark.
			if ("1".equals(districtList.get(position).getPreferred())) {
				holder.is_select.setVisibility(View.VISIBLE);
			} else {
				holder.is_select.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads from contents rather than districtList; every adapter built in this
					// class is given contents, so both point at the same list. The id comparison
					// is null-safe, and tapping the current district only closes the popup.
					Object clickedId = contents.get(position).getDistrictId();
					if (clickedId == null ? mCurrentUser.getDistrictId() != null
							: !clickedId.equals(mCurrentUser.getDistrictId())) {
						// 重置
						ClickItem = contents.get(position);
						// The position and ClickItem are stored before the worker starts, since
						// changeDistrict and refreshTitleAfterChg read them later.
						operationPos = position;
						mHandler.sendEmptyMessage(SHOW_PROGRESS);
						changeDistrict();
					}
					popupWindow.dismiss();
				}
			});
			return view;
		}
	}

	/**
	 * Child views of one popup row, cached in the row's tag.
	 */
	public class ViewHolder {
		ImageView is_select;
		TextView district_name;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A district change clears the cached service phones and goods data, shows the new
			// district name and asks the server for a new chat address. Adding or deleting a
			// district only reloads the popup list.
			if (intent.getAction().equals("broad_change_district")) {
				// 清除服务电话和商品数据
				ServicePhoneControl spc = new ServicePhoneControl(JfslFragmentActivity.this);
				spc.clearSerPhoneData();
				DiscountDataControl dis = new DiscountDataControl(JfslFragmentActivity.this);
				dis.clearGoodsData();
				mCurrentUser = JfslApplication.getInstance().getCurrentUser();
				districName.setText(mCurrentUser.getDistrict());
				doRestartServer();
			} else if (intent.getAction().equals("broad_delete_district")) {
				reloadDistrictList();
			} else if (intent.getAction().equals("broad_add_district")) {
				reloadDistrictList();
			}
		}
	}
}
