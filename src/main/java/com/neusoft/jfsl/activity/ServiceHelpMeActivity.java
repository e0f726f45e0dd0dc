/*
 * Shows a paged, filterable list of help posts loaded from an HTTP API, plays their voice clips,
 * shows their pictures and lets the user call, message, edit or open a post. Any reload path
 * (first start, resume after a district change, pull-down, filter choice or a release broadcast)
 * resets the paging fields and calls refreshData. refreshData builds a HelpMeRequest and starts a
 * thread running mHttpRunnable, which drops its result unless it is still mLoadThread. Accepted
 * pages go to initHelpListView, which appends to mHelpsData on the main thread through mHandler
 * and advances mPageNumber. HelpMeMainAdapter and GridAdapter render mHelpsData, and the static
 * _mSelf keeps only the newest instance alive.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.HelpMeListItem;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.api.request.HelpMeContactMeRequest;
import com.neusoft.jfsl.api.request.HelpMeRequest;
import com.neusoft.jfsl.api.response.HelpMeContactMeResponse;
import com.neusoft.jfsl.api.response.HelpMeResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.MediaManager;
import com.neusoft.jfsl.utils.OnStateListener;
import com.neusoft.jfsl.utils.RecordManager;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.DrawableCenterTextView;
import com.neusoft.jfsl.view.FormatTextView;
import com.neusoft.jfsl.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 邻居帮。
 */
public class ServiceHelpMeActivity extends TitleActivity implements
		OnClickListener {
	/**
	 * What-codes sent by ContactMeRequestThread to mHandler; the handler's switch acts only on
	 * REQUEST_CONTACT_FAILED, so the success code is delivered but matches no case.
	 */
	private static final int REQUEST_CONTACT_SUCCESS = 4;
	private static final int REQUEST_CONTACT_FAILED = 5;
	/**
	 * Most recently created instance, returned by getInstance; onCreate finishes any earlier
	 * instance before replacing it.
	 */
	private static ServiceHelpMeActivity _mSelf;
	private TextView mHelpType;
	private PullToRefreshListView helpList;
	private RelativeLayout mTitleBar;
	private TextView title;
	private ImageButton deliver;
	/**
	 * Height in pixels of the filter bar, also used as the vertical offset of the filter dialog
	 * window in showHelpTypeList.
	 */
	public int SubBarheight;
	private Dialog mDialog;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Local file of a voice clip being downloaded; it is set only when the file was not yet on
	 * disk, so cancelling the loading dialog through dismiss(true) deletes that partial file.
	 */
	private String downloadMediaLocalPath;
	/**
	 * Page number of the last request actually started; refreshData ignores a call whose page
	 * equals it, so repeated end-of-list scroll events do not send duplicate requests. Resetting
	 * it to 0 lets a fresh page-1 request through.
	 */
	private int lastPageNumber = 0;
	/**
	 * Next page to request; initHelpListView advances it only while the server total exceeds the
	 * number of loaded items.
	 */
	private int mPageNumber = 1;
	/**
	 * state, expire and userId are the filter values sent with every request. showHelpTypeList
	 * sets them from the chosen menu position, and onResume puts them back to 0, 0 and the current
	 * user's id.
	 */
	private int state = 0;
	private int expire = 0;
	private String userId = "";
	private TextView noContent;
	private ImageView mMoreBtn;
	private ImageView mBtnRtn;

	private Dialog menuDialog = null; // 筛选菜单对话框

	/**
	 * Replaced by a fresh instance in each refreshData call; mHttpRunnable reads this field when
	 * its thread runs.
	 */
	private HelpMeRequest request = new HelpMeRequest(); // 拾分邻居帮请求
	private HelpMeResponse response = null; // 拾分邻居帮响应
	/**
	 * volatile so that each worker thread sees the latest assignment when it compares itself
	 * against this field to decide whether its result is stale.
	 */
	private volatile Thread mLoadThread = null; // latest list request thread
	/**
	 * Shared by every contact upload; sendContactData overwrites its fields just before starting a
	 * new ContactMeRequestThread.
	 */
	private HelpMeContactMeRequest contactRequest = new HelpMeContactMeRequest();// 上传联系点击数
	private ContactMeRequestThread contactThread;

	private User currentUser = null;
	/**
	 * Timestamp from the last response, sent with next-page requests from the scroll listener;
	 * page-1 requests send an empty string instead.
	 */
	private String lastTimestamp = "";
	/**
	 * Server time from the last response; the adapter passes it with each post's creation time to
	 * Util.calculateTime to get the "posted ago" text.
	 */
	private String CurrentTimestamp = "";

	/**
	 * Total item count reported by the server, compared with mHelpsData.size() to decide whether
	 * another page exists.
	 */
	private int mTotal = 0;
	private ArrayList<HelpMeListItem> newData = new ArrayList<HelpMeListItem>();
	/**
	 * Backing list of HelpMeMainAdapter. It is cleared and appended only on the main thread
	 * (lifecycle, listeners and handler posts), and initHelpListView may replace it with the first
	 * page's list itself.
	 */
	private ArrayList<HelpMeListItem> mHelpsData = new ArrayList<HelpMeListItem>();
	private HelpMeMainAdapter mAdapter = null;
	private long currentTime = 0;

	private final int MSG_SHOW_WAIT_DIALOG = 0;// 显示等待滚动条
	private final int MSG_CLOSE_WAIT_DIALOG = 1;// 关闭等待滚动条
	private final int LOAD_UPDATE_SUCCESS = 2;// 刷新成功

	/**
	 * Time in milliseconds of the last contact upload that was let through; sendContactData allows
	 * one upload per 5000 ms.
	 */
	private long lastClick = 0;
	/**
	 * Set by the district-change broadcast; onResume then reloads page 1 and clears the flag, but
	 * only if the network is up, so an offline resume retries on the next resume.
	 */
	public boolean needRefresh = false;
	/**
	 * Index one past the last visible row (first visible plus visible count), compared with the
	 * list count to detect that the end was reached.
	 */
	private int lastItem = 0; // 当前最后一个可见列表项的索引值
	// 静态获取对象实例
	public static ServiceHelpMeActivity getInstance() {
		// Returns null until an instance has been created.
		return _mSelf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A previous instance still on record is finished, so that only one copy of this screen
		// stays alive and receives broadcasts.
		if (null != _mSelf && this != _mSelf) {
			_mSelf.finish();
			_mSelf = null;

		}
		_mSelf = this;
		// 消除Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, because Android requires window features to be
		// requested before content is set.
		this.setContentView(R.layout.service_help_me);
		currentUser = ((JfslApplication) this.getApplicationContext())
				.getCurrentUser();
		findViewById(R.id.type_menu).setOnClickListener(this);
		mHelpType = (TextView) findViewById(R.id.help_type);
		helpList = (PullToRefreshListView) findViewById(R.id.help_list);
		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);

		title = (TextView) mTitleBar.findViewById(R.id.distric_name);
		deliver = (ImageButton) mTitleBar.findViewById(R.id.btn_more);
		deliver.setImageResource(R.drawable.help_deliver);
		deliver.setOnClickListener(new JfslOnClickListener(this) {
			@Override
			protected void afterClick(View v) {
				Intent i = new Intent(ServiceHelpMeActivity.this,
						ServiceHelpReleaseActivity.class);
				startActivity(i);
			}

		});

		// Title buttons scale with screen width: on a 1080-pixel-wide screen the back button gets
		// 1080 / 17.7 = 61 pixels and the release button 1080 / 14.5 = 74 pixels per side.
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 设置返回按钮
		mBtnRtn = (ImageView) mTitleBar.findViewById(R.id.btn_rtn);
		mBtnRtn.getLayoutParams().height = (int) (wm.getDefaultDisplay()
				.getWidth() / 17.7);
		mBtnRtn.getLayoutParams().width = (int) (wm.getDefaultDisplay()
				.getWidth() / 17.7);
		((RelativeLayout.LayoutParams) mBtnRtn.getLayoutParams()).setMargins(7,
				0, 0, 0);
		mBtnRtn.setVisibility(View.VISIBLE);
		// 返回按钮
		mBtnRtn.setOnClickListener(this);
		deliver.getLayoutParams().height = (int) (wm.getDefaultDisplay()
				.getWidth() / 14.5);

		deliver.getLayoutParams().width = (int) (wm.getDefaultDisplay()
				.getWidth() / 14.5);

		((RelativeLayout.LayoutParams) deliver.getLayoutParams()).setMargins(0,
				0, 16, 0);
		noContent = (TextView) findViewById(R.id.no_content);
		// initView needs title, mHelpType and helpList, so it runs only after the lookups above.
		initView();

		// 注册Receiver
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		// A release-success broadcast reloads at once, while a district change only sets
		// needRefresh for the next onResume.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("broad_release_success");
		mIntentFilter.addAction("broad_change_district");

		registerReceiver(mBroadcastReceiver, mIntentFilter);

		// The wait dialog is shown before the network check and closed again at once when offline.
		// refreshData is called either way and repeats its own network check and toast.
		mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
		userId = String.valueOf(currentUser.getUserId());

		if (!Util.isNetworkActive(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);

		}
		// First load: page 1 of 10 items with an empty timestamp, using the default filters and
		// the current user's id.
		refreshData(currentUser.getToken(), currentUser.getDistrictId(), state,
				expire, userId, 10, mPageNumber, "");
		// Filter bar height starts from the title-bar dimension and is replaced by a twelfth of
		// the device height when that is known, e.g. 1920 / 12 = 160 pixels.
		SubBarheight = (int) getResources()
				.getDimension(R.dimen.title_bar_height);
		if (Util.getDeviceHeight() != 0) {
			SubBarheight = Util.getDeviceHeight() / 12;
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, SubBarheight);
			RelativeLayout type = (RelativeLayout) findViewById(R.id.type_menu);
			type.setLayoutParams(ll);// 设置下拉栏的高度
		}
		// The title bar uses the same rule, so it matches the filter bar's height.
		int titleBarHeight = (int) getResources().getDimension(
				R.dimen.title_bar_height);
		if (Util.getDeviceHeight() != 0) {
			titleBarHeight = Util.getDeviceHeight() / 12;
		}
		mTitleBar
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
		// Obtains the MediaManager instance so it exists before any voice clip is tapped; the
		// returned value is not kept.
		MediaManager.getInstance();
	}

	/** pause **/
	@Override
	public void onPause() {
		super.onPause();
		// Stops voice playback whenever the screen leaves the foreground.
		MediaManager.getInstance().releaseMedia();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			if (!Util.isNetworkActive(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_is_invalid),
						Toast.LENGTH_SHORT).show();
			} else {
				currentUser = ((JfslApplication) this.getApplicationContext())
						.getCurrentUser();
				userId = String.valueOf(currentUser.getUserId());
				// Re-runs initView, which also puts the filter label back to the last entry of
				// help_type_sort to match the filters reset below.
				initView();
				mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
				state = 0;
				expire = 0;
				mPageNumber = 1;
				lastPageNumber = 0;
				// The list is cleared before the request, so the page that arrives goes through
				// the first-page branch of initHelpListView and gets a new adapter.
				mHelpsData.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				refreshData(currentUser.getToken(),
						currentUser.getDistrictId(), state, expire, userId,
						10, mPageNumber, "");
				needRefresh = false;
			}
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * http请求获取列表数据
	 */
	Runnable mHttpRunnable = new Runnable() {
		// Runs on the worker thread started by refreshData; UI work is posted to mHandler. After
		// an HttpApiException, response stays null, so execution also continues into the
		// null-response branch below.
		public void run() {
			HelpMeResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(ServiceHelpMeActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
						noContent.setVisibility(View.VISIBLE);
						helpList.setVisibility(View.GONE);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}

			// A request superseded by a newer one is dropped.
			if (Thread.currentThread() != mLoadThread) {
				return;
			}
			if (null != response) {
				// Timestamps are taken before the result code is checked, so an error response
				// also updates them.
				CurrentTimestamp = response.getCurrentDateTime();
				lastTimestamp = response.getLastTimestamp();
				// Code 0 is treated as success; any other code shows the server's message and the
				// empty-content view.
				if (response.getCode() == 0) {
					mTotal = response.getTotal();
					newData = response.getData();

					initHelpListView(newData);
				} else {
					final String value = response.getMsg();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Util.toastMessage(ServiceHelpMeActivity.this, value,
									Toast.LENGTH_LONG);
							noContent.setVisibility(View.VISIBLE);
							helpList.setVisibility(View.GONE);

						}
					});

					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
				}
			} else {
				// With no response the total is reset and an empty list is still passed on, so
				// initHelpListView runs its page-handling path for this request.
				CurrentTimestamp = "";
				mTotal = 0;

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(ServiceHelpMeActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
						noContent.setVisibility(View.VISIBLE);
						helpList.setVisibility(View.GONE);
					}
				});
				newData = new ArrayList<HelpMeListItem>();
				initHelpListView(newData);
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
		}
	};

	/**
	 * 请求列表数据
	 */
	private void refreshData(String token, String DistrictId, int state,
			int expire, String userId, int pagetLen, int pageNo,
			String timeStep) {
		// Skips requests for the page already requested. When offline nothing is recorded, so the
		// same page can be asked for again later.
		if (lastPageNumber != pageNo) {
			if (!Util.isNetworkActive(getApplicationContext())) {
				Util.closeDialog();
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_is_invalid),
						Toast.LENGTH_SHORT).show();
			} else {
				// Recorded before the thread starts, so a second end-of-list event during the
				// request is ignored.
				lastPageNumber = pageNo;
				request = new HelpMeRequest();
				request.setToken(token);
				request.setDistrictId(DistrictId);
				request.setState(state);
				request.setExpire(expire);
				request.setUserId(userId);
				request.setPageLen(pagetLen);
				request.setPageNo(pageNo);
				request.settimestamp(timeStep);
				// Assigned before start() so the new thread's own identity check passes, while any
				// older thread still running now fails it and drops its result.
				mLoadThread = new Thread(mHttpRunnable);
				mLoadThread.start();
			}
		}
	}

	/**
	 * 上传联系次数，5秒内只发送一次
	 */
	private void sendContactData(int type, String aid) {
		// Throttle: with lastClick at 0 the first tap passes; a tap 3000 ms later returns early
		// without updating lastClick; a tap 5000 ms after the first passes again.
		if (System.currentTimeMillis() - lastClick >= 5000) {
			lastClick = System.currentTimeMillis();
		} else {
			return;
		}
		contactRequest.setToken(currentUser.getToken());
		contactRequest.setAid(aid);
		contactRequest.setType(String.valueOf(type));
		sendContactRequest();
	}

	private void sendContactRequest() {
		// Dropping the reference does not stop an earlier thread; each call starts an independent
		// upload.
		if (contactThread != null) {
			contactThread = null;
		}
		contactThread = new ContactMeRequestThread();
		contactThread.start();

	}

	/** 消息处理队列 **/
	private Handler mHandler = new Handler() {
		// Created as a field initializer on the main thread, so every message and posted runnable
		// runs on the UI thread, where views and mHelpsData are touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WAIT_DIALOG:
				// 显示等待框
				Util.showProgressDialog(ServiceHelpMeActivity.this,
						getResources().getString(R.string.data_loading));
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				// 关闭等待框
				Util.closeDialog();
				break;
			// Sent by onRefresh right after the request starts, so the pull-down header closes
			// before the data arrives; the wait dialog covers the load instead.
			case LOAD_UPDATE_SUCCESS:
				helpList.onRefreshComplete();
				break;
			case REQUEST_CONTACT_FAILED:
				Util.toastMessage(ServiceHelpMeActivity.this, getResources()
						.getString(R.string.network_occur_error),
						Toast.LENGTH_LONG);
				break;
			}
		}
	};

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Called from onCreate and again from onResume after a district change, so it sets the
		// title and label and re-attaches listeners from scratch.
		title.setText(getString(R.string.service_help_me));
		title.setCompoundDrawables(null, null, null, null);

		String[] strs = getResources().getStringArray(R.array.help_type_sort);
		// The label starts at the last entry of help_type_sort; showHelpTypeList compares against
		// this text to detect re-selecting the current filter.
		mHelpType.setText(strs[strs.length - 1]);
		mHelpType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpTypeList();
			}
		});

		helpList.setonRefreshListener(onRefreshListener);
		helpList.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				lastItem = firstVisibleItem + visibleItemCount;

				// Tells the pull-to-refresh list its top row, which it uses to decide when a
				// pull-down is allowed.
				helpList.setFirstItemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops at the end. Example: first visible 5, 6
				// visible gives lastItem 11; with 11 rows and an idle state, page mPageNumber is
				// requested. Once all items are loaded mPageNumber stops advancing and equals
				// lastPageNumber, so refreshData ignores further calls.
				if (lastItem == view.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					refreshData(currentUser.getToken(),
							currentUser.getDistrictId(), state, expire, userId,
							10, mPageNumber, lastTimestamp);
				}
			}

		});
	}

	/**
	 * 下拉刷新重新加载数据
	 */
	PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-down restarts from page 1 with an empty timestamp, keeping the current filters.
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			mHelpsData.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mPageNumber = 1;
			lastPageNumber = 0;
			refreshData(currentUser.getToken(), currentUser.getDistrictId(),
					state, expire, userId, 10, mPageNumber,
					"");
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
		}

	};

	/**
	 * 初始化列表View
	 */
	private void initHelpListView(final ArrayList<HelpMeListItem> data) {
		// The calling worker thread is captured so the posted runnable can check, on the main
		// thread, that no newer request started in the meantime.
		final Thread caller = Thread.currentThread();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != data && caller == mLoadThread) {
					// Effectively "mHelpsData is non-empty": later pages are copied field by field
					// and appended to the existing adapter. An empty list means a first page: the
					// received list becomes mHelpsData and a new adapter is created, which the
					// append path later relies on.
					if (mHelpsData != null
							&& (mHelpsData == null || mHelpsData.size() != 0)) {
						noContent.setVisibility(View.GONE);
						helpList.setVisibility(View.VISIBLE);
						int size = data.size();
						for (int i = 0; i < size; i++) {

							HelpMeListItem item = new HelpMeListItem();
							item.setAid(data.get(i).getAid());

							item.setClientId(data.get(i).getClientId());
							item.setContactCount(data.get(i).getContactCount());
							item.setContent(data.get(i).getContent());

							item.setCreateTime(data.get(i).getCreateTime());
							item.setExpire(data.get(i).getExpire());
							item.setFigureUrl(data.get(i).getFigureUrl());
							item.setNickName(data.get(i).getNickName());
							item.setPhone(data.get(i).getPhone());
							item.setPicUrl(data.get(i).getPicUrl());
							item.setState(data.get(i).getState());
							item.setTitle(data.get(i).getTitle());
							item.setPicList(data.get(i).getPicList());
							item.setVoiceList(data.get(i).getVoiceList());
							item.setMobipub(data.get(i).getMobipub());
							item.setReviewCount(data.get(i).getReviewCount());
							mHelpsData.add(item);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mHelpsData = data;
						mAdapter = new HelpMeMainAdapter(
								ServiceHelpMeActivity.this, helpList);
						helpList.setAdapter(mAdapter);
						noContent.setVisibility(View.GONE);
						helpList.setVisibility(View.VISIBLE);
					}
					if (helpList == null) {
						helpList = (PullToRefreshListView) findViewById(R.id.lv_goods);
					} else {
						// Advances the page only while more items exist. Example: total 25; after
						// 10 items page becomes 2, after 20 it becomes 3, after 25 it stays 3, so
						// the next end-of-list scroll is ignored by refreshData.
						if (mTotal > mHelpsData.size() && mHelpsData.size() > 0) {
							mPageNumber++;
						}
					}
					// The wait dialog is closed only for an accepted (non-stale) result.
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
				}
			}
		});
	}

	/**
	 * Uploads one contact event from contactRequest. A negative result code shows the server's
	 * message; a null response or an HttpApiException sends REQUEST_CONTACT_FAILED.
	 */
	public class ContactMeRequestThread extends Thread {
		@Override
		public void run() {
			HelpMeContactMeResponse contactMeResponse = new HelpMeContactMeResponse();
			try {
				contactMeResponse = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(contactRequest);
				if (null != contactMeResponse) {
					if (contactMeResponse.getCode() < 0) {
						final String value = String.valueOf(contactMeResponse
								.getMsg());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Util.toastMessage(ServiceHelpMeActivity.this,
										value, Toast.LENGTH_LONG);
							}
						});

					} else {
						mHandler.sendEmptyMessage(REQUEST_CONTACT_SUCCESS);
					}
				} else {
					mHandler.sendEmptyMessage(REQUEST_CONTACT_FAILED);
				}
			} catch (HttpApiException e) {
				mHandler.sendEmptyMessage(REQUEST_CONTACT_FAILED);
			}
		}
	}

	/**
	 * 邻居帮数据列表处理类。
	 * 
	 */
	public class HelpMeMainAdapter extends BaseAdapter {
		/**
		 * Renders each post in mHelpsData: status badge, age, text, avatar, voice clip, pictures
		 * and call/chat/edit/detail actions.
		 */
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private DisplayImageOptions bigOptions;
		private DisplayImageOptions smallOptions;
		private ImageLoader bigImageLoader;
		private BigPicDisplayListener mBigPicDisplayListener;
		private ImageLoader smallImageLoader;
		private SmallPicDisplayListener mSmallPicDisplayListener;

		public HelpMeMainAdapter(Context context, ListView listView) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Post pictures use no_img as placeholder; avatars use default_avatar and are drawn
			// with rounded corners of radius 90. Both use memory and disk caching.
			bigOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_img)
					.showImageForEmptyUri(R.drawable.no_img)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.build();

			smallOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();

			// Both loaders are the library's shared instance; they differ only in options and
			// completion listener.
			bigImageLoader = ImageLoader.getInstance();
			mBigPicDisplayListener = new BigPicDisplayListener();
			smallImageLoader = ImageLoader.getInstance();
			mSmallPicDisplayListener = new SmallPicDisplayListener();
		}

		@Override
		public int getCount() {
			// Reads the activity's mHelpsData directly, so clearing or appending to it followed by
			// notifyDataSetChanged updates the list; getItem returns null and getView indexes
			// mHelpsData by position.
			return mHelpsData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in the tag; recycled rows reuse
			// the holder, so every field below is set on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.help_me_list_item_voice, null);

				holder.help_type = (TextView) convertView
						.findViewById(R.id.help_type);
				holder.distrubute_time = (TextView) convertView
						.findViewById(R.id.distrubute_time);
				holder.contentTxt = (FormatTextView) convertView
						.findViewById(R.id.content_txt);
				holder.head_photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.voiceLayout = (RelativeLayout) convertView
						.findViewById(R.id.voice_layout);
				holder.voiceDuration = (TextView) convertView
						.findViewById(R.id.voice_duration);
				holder.imgLayout = (LinearLayout) convertView
						.findViewById(R.id.img_layout);
				holder.contentImg = (ImageView) convertView
						.findViewById(R.id.content_img);
				holder.imgListLayout = (HorizontalScrollView) convertView
						.findViewById(R.id.img_list_layout);
				holder.grid = (GridView) convertView.findViewById(R.id.grid);
				holder.chatHim = (DrawableCenterTextView) convertView
						.findViewById(R.id.message_him);
				holder.callHim = (DrawableCenterTextView) convertView
						.findViewById(R.id.call_him);
				holder.edit = (DrawableCenterTextView) convertView
						.findViewById(R.id.help_detail_edit);
				holder.reviewCount = (DrawableCenterTextView) convertView
						.findViewById(R.id.ReviewCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows the first clip's size followed by the seconds unit, in a box half the screen
			// wide and centred vertically.
			if (mHelpsData.get(position).getVoiceList() != null
					&& mHelpsData.get(position).getVoiceList().size() != 0) {
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.voiceDuration
						.setText(String.valueOf(
								mHelpsData.get(position).getVoiceList().get(0)
										.getSize()).toString()
								+ ServiceHelpMeActivity.this
										.getString(R.string.seconds_unti));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Util.getDeviceWidth() / 2, (int) (getResources()
								.getDimension(R.dimen.voice_layout_height)));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.voiceLayout.setLayoutParams(params);
				holder.voiceLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// When offline, the tap closes any wait or loading dialog and
								// plays nothing.
								if (!Util
										.isNetworkActive(getApplicationContext())) {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.network_is_invalid),
											Toast.LENGTH_SHORT).show();
									mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
									if (mDialog != null) {
										mDialog.dismiss();
										mDialog = null;
									}
								} else {
									// Clips are cached under help_voice/ by post id. When the file
									// is missing, the loading dialog is shown and the path
									// remembered so that cancelling it deletes the partial
									// download.
									final String localPath = Constants.LOCAL_FOLDER_PATH
											+ "help_voice/"
											+ mHelpsData.get(position).getAid()
											+ ".amr";
									File file = new File(localPath);
									if (!file.exists()) {
										showLoading();
										downloadMediaLocalPath = localPath;
									}
									RecordManager rcm = new RecordManager();
									rcm.setDownloadFileServerUrl(mHelpsData
											.get(position).getVoiceList()
											.get(0).getUrl());
									// When the download finishes, RecordManager calls onState; msg
									// is passed to MediaManager for playback and the dialog is
									// closed without deleting the file.
									rcm.setDownloadFileFileStateListener(new OnStateListener() {

										@Override
										public void onState(int error,
												String msg) {
											Log.e("FileDownloader:", "error:"
													+ error + "," + msg);
											MediaManager.getInstance()
													.doPlayVoice(msg);
											dismiss(false);
										}

									});
									rcm.downloadFileAndPlay(mHelpsData.get(
											position).getAid());

								}

							}
						});

			} else
				holder.voiceLayout.setVisibility(View.GONE);

			// 图片列表
			holder.imgListLayout.setVisibility(View.GONE);
			// imgListLayout is hidden first because recycled rows may still show a previous post's
			// grid.
			if (mHelpsData.get(position).getPicList() != null
					&& mHelpsData.get(position).getPicList().size() != 0) {
				holder.imgLayout.setVisibility(View.VISIBLE);
				// One picture: shown large, with width and height appended to the URL. For a
				// 1080x1920 screen the suffix asks for w 756 and h 576 (70% and 30%).
				if (mHelpsData.get(position).getPicList().size() == 1) {
					holder.contentImg.setVisibility(View.VISIBLE);
					holder.imgListLayout.setVisibility(View.GONE);
					holder.contentImg.setImageBitmap(null);
					holder.contentImg
							.setBackgroundResource(R.drawable.no_img);
					final String singlePicUrl = mHelpsData.get(position)
							.getPicList().get(0).getUrl()
							+ "?imageView2/1/w/"
							+ (int) (Util.getDeviceWidth() * 0.7)
							+ "/h/"
							+ (int) (Util.getDeviceHeight() * 0.3);
					bigImageLoader.displayImage(singlePicUrl,
							holder.contentImg, bigOptions,
							mBigPicDisplayListener);
				} else {
					holder.contentImg.setVisibility(View.GONE);
					holder.imgListLayout.setVisibility(View.VISIBLE);
					// Several pictures: one grid column per picture, each 0.77 * width / 2.4 wide
					// plus 5 pixels spacing. For 1080x1920 and 3 pictures: 346 per cell, total 3 *
					// 346 + 15 = 1053 wide, and 1920 * 0.3 / 1.6 + 5 = 365 high, scrolled
					// horizontally.
					holder.grid.setNumColumns(mHelpsData.get(position)
							.getPicList().size());
					holder.grid.setColumnWidth(5);
					int perWidth = (int) (Util.getDeviceWidth() * 0.77 / 2.4);
					int perSpaceTotal = mHelpsData.get(position).getPicList()
							.size() * 5;
					int totalWidth = mHelpsData.get(position).getPicList()
							.size()
							* perWidth + perSpaceTotal;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth,
							(int) (Util.getDeviceHeight() * 0.3 / 1.6 + 5));
					holder.grid.setLayoutParams(params);
					// A new GridAdapter is built on every bind, so the grid always shows this
					// post's pictures.
					GridAdapter adapter = new GridAdapter(mHelpsData.get(
							position).getPicList(), mContext);
					holder.grid.setAdapter(adapter);
				}
			} else {
				holder.imgLayout.setVisibility(View.GONE);
			}

			// Zero reviews shows the label "评论" instead of a count.
			if (mHelpsData.get(position).getReviewCount() != 0) {
				holder.reviewCount.setText(String.valueOf(
						mHelpsData.get(position).getReviewCount()).toString());
			} else {
				holder.reviewCount.setText("评论");
			}

			// With no avatar URL the default background is set; the loader call below still runs
			// and shows default_avatar for an empty URI.
			if (mHelpsData.get(position).getFigureUrl() == null
					|| mHelpsData.get(position).getFigureUrl().equals("")) {
				holder.head_photo
						.setBackgroundResource(R.drawable.default_avatar);
			}
			// Badge priority: expire 2 shows grey "expired" regardless of state; otherwise state 1
			// shows green "solved" and anything else red "waiting for help".
			if (2 == mHelpsData.get(position).getExpire()) {
				holder.help_type
						.setBackgroundColor(Color.rgb(164, 164, 164));
				holder.help_type.setText("已过期");
			} else {
				if (1 == mHelpsData.get(position).getState()) {
					holder.help_type.setBackgroundColor(Color.rgb(76, 217, 100));
					holder.help_type.setText("已解决");

				} else {
					holder.help_type.setBackgroundColor(Color.rgb(255, 115,
							115));
					holder.help_type.setText("待帮助");

				}
			}

			String delay = Util.calculateTime(mContext, CurrentTimestamp,
					mHelpsData.get(position).getCreateTime());
			holder.distrubute_time.setText(delay
					+ ServiceHelpMeActivity.this
							.getString(R.string.destrubte));
			// A post whose phone matches the current user's is treated as the user's own: edit
			// replaces call and chat.
			if (mHelpsData.get(position).getPhone() != null
					&& mHelpsData.get(position).getPhone()
					.equals(currentUser.getPhone())) {
				holder.callHim.setVisibility(View.GONE);
				holder.chatHim.setVisibility(View.GONE);
				holder.edit.setVisibility(View.VISIBLE);
			} else {
				holder.callHim.setVisibility(View.VISIBLE);
				holder.chatHim.setVisibility(View.VISIBLE);
				holder.edit.setVisibility(View.GONE);
			}

			holder.edit.setOnClickListener(new JfslOnClickListener(mContext) {
				@Override
				protected void afterClick(View v) {
					Intent intent = new Intent(mContext,
							ServiceHelpMeDetailEditActivity.class);
					intent.putExtra("Aid", mHelpsData.get(position).getAid());
					intent.putExtra("edit", true);
					intent.putExtra("phone", mHelpsData.get(position)
							.getPhone());
					intent.putExtra("userName", mHelpsData.get(position)
							.getNickName());
					intent.putExtra("FigureUrl", mHelpsData.get(position)
							.getFigureUrl());
					mContext.startActivity(intent);
				}
			});

			holder.callHim.setOnClickListener(new JfslOnClickListener(mContext) {
				@Override
				protected void afterClick(View v) {

					// Mobipub "0" means the poster hid the phone, so a dialog suggests messaging
					// instead. Otherwise a non-empty phone records a type-1 contact (throttled)
					// and opens the dialer with the number filled in.
					if (mHelpsData.get(position).getMobipub() != null
							&& mHelpsData.get(position).getMobipub()
									.equals("0")) {// 不允许拨打电话
						Util.showToastDialog(ServiceHelpMeActivity.this,
								"该用户未公开自己的电话，试试站内消息联系他吧",
								ServiceHelpMeActivity.this
										.getString(R.string.i_known));
					} else {
						String TelNumber = mHelpsData.get(position).getPhone();
						if ((TelNumber == null) || ("".equals(TelNumber)))

						{
							Util.toastMessage(
									ServiceHelpMeActivity.this,
									getResources().getString(
											R.string.get_user_phone_error),
									0);
						} else {

							sendContactData(1, mHelpsData
									.get(position).getAid());
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + TelNumber));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
			});

			holder.chatHim.setOnClickListener(new JfslOnClickListener(mContext) {
				@Override
				protected void afterClick(View v) {
					// Records a type-2 contact (throttled), then opens private chat with the
					// poster, prefilled with a reply line quoting the post's content.
					sendContactData(2,
							mHelpsData.get(position).getAid());

					Intent intent = new Intent(mContext,
							NeighborPrivateChatActivity.class);
					intent.putExtra("TargetClientId",
							Integer.valueOf(mHelpsData.get(position)
									.getClientId()));
					intent.putExtra("from", "Help");
					intent.putExtra("content", "回复我的主题："
							+ mHelpsData.get(position).getContent());

					// NO_HISTORY keeps the chat screen off the back stack once the user leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					mContext.startActivity(intent);

				}
			});

			// The leading spaces indent the first line of the post text.
			holder.contentTxt.setText("         "
					+ mHelpsData.get(position).getContent());
			holder.user_name.setText(mHelpsData.get(position).getNickName());

			smallImageLoader.displayImage(mHelpsData.get(position)
					.getFigureUrl(), holder.head_photo, smallOptions,
					mSmallPicDisplayListener);

			// Opens the detail screen for a result; edit is true only for the user's own post.
			// clickPostion remembers the row so onActivityResult can update its review count.
			holder.reviewCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ServiceHelpMeDetailActivity.class);
					intent.putExtra("Aid", mHelpsData.get(position).getAid());
					if (mHelpsData.get(position).getPhone() == null
							|| !mHelpsData.get(position).getPhone()
							.equals(currentUser.getPhone())) {
						intent.putExtra("edit", false);
					} else {
						intent.putExtra("edit", true);
					}
					intent.putExtra("phone", mHelpsData.get(position)
							.getPhone());
					intent.putExtra("userName", mHelpsData.get(position)
							.getNickName());
					intent.putExtra("FigureUrl", mHelpsData.get(position)
							.getFigureUrl());
					startActivityForResult(intent, 0);
					clickPostion = position;
				}
			});
			// Keeps the row itself from taking focus.
			convertView.setFocusable(false);

			return convertView;

		}

		public class ViewHolder {
			public TextView help_type;

			public TextView distrubute_time;

			public FormatTextView contentTxt;
			public ImageView head_photo;
			public TextView user_name;
			public RelativeLayout voiceLayout;
			public TextView voiceDuration;
			public LinearLayout imgLayout;
			public ImageView contentImg;
			public HorizontalScrollView imgListLayout;
			public GridView grid;
			public DrawableCenterTextView callHim;
			public DrawableCenterTextView chatHim;
			public DrawableCenterTextView reviewCount;
			public DrawableCenterTextView edit;
		}

		/**
		 * For single large pictures: shows the loaded bitmap, drops the placeholder background and
		 * makes a tap open the gallery with the full-size URL. Each URI fades in only the first
		 * time it is shown.
		 */
		private class BigPicDisplayListener extends SimpleImageLoadingListener {
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(final String imageUri, View view,
					Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				if (loadedImage != null) {
					imageView.setImageBitmap(loadedImage);
					imageView.setBackgroundDrawable(null);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(mContext,
									HelpNetGalleryActivity.class);
							i.putExtra("startWith", 0);
							Bundle bundle = new Bundle();
							ArrayList<HelpMePicList> PicUrlList = new ArrayList<HelpMePicList>();
							HelpMePicList item = new HelpMePicList();
							// The full-size URL is taken by cutting the URI at the resizing
							// suffix; every URI given to this listener carries that suffix, added
							// in getView.
							int index = imageUri.indexOf("?imageView2/1/w/");
							String url = imageUri.substring(0, index);
							item.setUrl(url);
							PicUrlList.add(item);
							bundle.putSerializable("PicUrlList", PicUrlList);
							i.putExtras(bundle);
							mContext.startActivity(i);
						}
					});

					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				} else {
					// On a failed load the view keeps at least half the screen in each direction
					// and shows the no_img placeholder.
					imageView.setMinimumHeight(Util.getDeviceHeight() / 2);
					imageView.setMinimumWidth(Util.getDeviceWidth() / 2);
					imageView.setImageBitmap(null);
					imageView.setBackgroundResource(R.drawable.no_img);
				}

			}
		}

		/**
		 * Avatars: the loaded bitmap is rounded again with Util.toRoundCorner and set as the
		 * background; a failed load leaves the view unchanged.
		 */
		private class SmallPicDisplayListener extends
				SimpleImageLoadingListener {
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setBackgroundDrawable(new BitmapDrawable(Util
							.toRoundCorner(loadedImage, 90)));
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}

			}
		}

	}

	/**
	 * Supplies one thumbnail per picture for a multi-picture post; tapping a thumbnail opens the
	 * gallery on the whole list, starting at that picture.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater = null;
		private ArrayList<HelpMePicList> picList;
		private DisplayImageOptions bigOptions;
		private ImageLoader bigImageLoader;
		private BigPicDisplayListener mBigPicDisplayListener;

		public GridAdapter(ArrayList<HelpMePicList> list, Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			picList = list;
			bigOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_img)
					.showImageForEmptyUri(R.drawable.no_img)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).build();

			bigImageLoader = ImageLoader.getInstance();
			mBigPicDisplayListener = new BigPicDisplayListener();

		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, with no recycling, so each thumbnail gets
			// its own ImageView and tag.
			View view = mInflater.inflate(R.layout.single_image_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.album_imgview);
			// Same cell size as the grid set up in HelpMeMainAdapter: for 1080x1920, w 346 and h
			// 360.
			final String thumbnailUrl = picList.get(position).getUrl()
					+ "?imageView2/1/w/"
					+ (int) (Util.getDeviceWidth() * 0.77 / 2.4) + "/h/"
					+ (int) (Util.getDeviceHeight() * 0.3 / 1.6);
			// The position stored here is read back by the completion listener to know which
			// picture was tapped.
			img.setTag(position);
			bigImageLoader.displayImage(thumbnailUrl, img, bigOptions,
					mBigPicDisplayListener);
			return view;
		}

		private class BigPicDisplayListener extends SimpleImageLoadingListener {
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(final String imageUri, View view,
					Bitmap loadedImage) {
				// The tag set in getView before displayImage; it becomes the gallery's starting
				// index.
				final int tag = (Integer) view.getTag();
				ImageView imageView = (ImageView) view;
				if (loadedImage != null) {
					imageView.setImageBitmap(loadedImage);
					imageView.setBackgroundDrawable(null);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(mContext,
									HelpNetGalleryActivity.class);
							ArrayList<HelpMePicList> PicUrlList = new ArrayList<HelpMePicList>();
							HelpMePicList item = new HelpMePicList();
							item.setUrl(imageUri);

							PicUrlList.add(item);

							i.putExtra("startWith", tag);
							Bundle bundle = new Bundle();
							// The gallery receives the adapter's full picture list, so the user
							// can swipe from the tapped picture to the others.
							bundle.putSerializable("PicUrlList", picList);
							i.putExtras(bundle);
							mContext.startActivity(i);
						}
					});

					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				} else {
					// On a failed load the cell keeps at least 32% of screen height and 20% of
					// width and shows the no_img placeholder.
					imageView.setMinimumHeight((int) (Util.getDeviceHeight() * 0.32));
					imageView.setMinimumWidth((int) (Util.getDeviceWidth() * 0.2));
					imageView.setImageBitmap(null);
					imageView.setBackgroundResource(R.drawable.no_img);
				}

			}
		}

	}

	/**
	 * 刷新数据广播接收器。
	 * 
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Registered for the two actions added in onCreate, and only while this instance exists.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A successful release reloads page 1 at once with the current filters; a district
			// change only marks the list for reload in onResume.
			if (intent.getAction().equals("broad_release_success")) {
				mHelpsData.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mPageNumber = 1;
				lastPageNumber = 0;
				refreshData(currentUser.getToken(),
						currentUser.getDistrictId(), state, expire, userId,
						10, mPageNumber, "");
			} else if (intent.getAction().equals("broad_change_district")) {
				needRefresh = true;
			}

		}

	}

	/**
	 * 按钮按下事件处理函数。
	 */
	public void onClick(View v) {
		// Handles the filter bar (opens the filter menu) and the back button (closes the screen).
		switch (v.getId()) {
		case R.id.type_menu:
			showHelpTypeList();
			break;
		case R.id.btn_rtn:
			finish();
			break;
		}

	}

	/**
	 * 显示筛选类型菜单
	 */
	private void showHelpTypeList() {
		// A menu already on screen is closed first, so only one filter dialog is open at a time.
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		menuDialog = new Dialog(this, R.style.Theme_Dialog);
		menuDialog.setContentView(R.layout.help_type_menu);

		Window win = menuDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// The dialog is pinned to the top, shifted down by SubBarheight and stretched to full
		// screen width.
		params.gravity = Gravity.TOP;
		params.y = SubBarheight;
		params.width = Util.getDeviceWidth();
		win.setAttributes(params);

		menuDialog.setCanceledOnTouchOutside(true);// 点击外部可取消对话框。
		menuDialog.show();

		RelativeLayout rl = (RelativeLayout) menuDialog
				.findViewById(R.id.rl_sortbar);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, SubBarheight);
		rl.setLayoutParams(ll);// 设置下拉栏的高度

		// Tapping the header row inside the dialog closes it without changing the filter.
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuDialog.dismiss();
			}
		});

		TextView tvDlgCategory = (TextView) menuDialog
				.findViewById(R.id.tv_category_name);
		// The header repeats the current filter label.
		tvDlgCategory.setText(mHelpType.getText());

		ListView lvDlg = (ListView) menuDialog.findViewById(R.id.lv_sort);
		lvDlg.setDividerHeight(1);
		lvDlg.setDrawingCacheBackgroundColor(Color.BLACK);// 背景为黑色
		final String strs[] = getResources().getStringArray(
				R.array.help_type_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.txt_content, strs);
		lvDlg.setAdapter(adapter);
		lvDlg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String strSortRule = strs[position];
				// Re-choosing the current label only closes the menu. Otherwise position 0 sends
				// state 2 with the user's id, positions 1 and 2 send expire 1 and 2, and position
				// 3 sends no filter, the last three with an empty userId. Each clears the list and
				// restarts from page 1; any other position only changes the label.
				if (strSortRule.endsWith(mHelpType.getText().toString())) {
					menuDialog.dismiss();
				} else {
					mHelpType.setText(strSortRule);
					menuDialog.dismiss();
					if (position == 0) {
						state = 2;
						expire = 0;
						mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
						mHelpsData.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mPageNumber = 1;
						lastPageNumber = 0;
						userId = String.valueOf(currentUser.getUserId());
						refreshData(currentUser.getToken(),
								currentUser.getDistrictId(), state, expire,
								userId, 10, mPageNumber, "");
					} else if (position == 1) {
						state = 0;
						expire = 1;
						mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
						mHelpsData.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mPageNumber = 1;
						lastPageNumber = 0;
						userId = "";
						refreshData(currentUser.getToken(),
								currentUser.getDistrictId(), state, expire,
								userId, 10, mPageNumber, "");
					} else if (position == 2) {
						state = 0;
						expire = 2;
						mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
						mHelpsData.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mPageNumber = 1;
						lastPageNumber = 0;
						userId = "";
						refreshData(currentUser.getToken(),
								currentUser.getDistrictId(), state, expire,
								userId, 10, mPageNumber, "");
					} else if (position == 3) {
						state = 0;
						expire = 0;
						mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
						mHelpsData.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mPageNumber = 1;
						lastPageNumber = 0;
						userId = "";
						refreshData(currentUser.getToken(),
								currentUser.getDistrictId(), state, expire,
								userId, 10, mPageNumber, "");
					}
				}
			}
		});

	}

	/**
	 * Cancellable loading dialog shown while a voice clip downloads; cancelling deletes the
	 * partial file through dismiss(true).
	 */
	private void showLoading() {
		mDialog = new Dialog(ServiceHelpMeActivity.this,
				R.style.theme_dialog_alert);
		mDialog.setContentView(R.layout.custom_progress);
		mDialog.setCancelable(true);
		mDialog.show();
		// 添加取消监听。
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dismiss(true);
			}
		});
	}

	/**
	 * Called with false after playback starts, which keeps the downloaded file, and with true on
	 * cancel.
	 */
	private void dismiss(boolean isDel) {
		// Closes the loading dialog and, when isDel is set, deletes any file at
		// downloadMediaLocalPath.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (isDel && downloadMediaLocalPath != null) {
			File file = new File(downloadMediaLocalPath);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	/**
	 * Title-bar back action closes the screen, the same as the back button.
	 */
	@Override
	public void onClickBackButton() {
		finish();
	}

	/**
	 * Row whose detail screen is open, or -1 when none; set by the review-count click.
	 */
	private int clickPostion = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request 0 (the detail screen) counts: the returned Total becomes
		// the row's review count when the index is still valid, and the marker is reset.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 0) {
				int subTotal = data.getExtras().getInt("Total", 0);
				if (mHelpsData != null && mHelpsData.size() > clickPostion
						&& -1 != clickPostion) {
					mHelpsData.get(clickPostion).setReviewCount(subTotal);
				}

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				clickPostion = -1;
			}
			break;
		default:
			break;
		}
	}

}
