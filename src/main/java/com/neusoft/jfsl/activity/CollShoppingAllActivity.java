/*
 * Shows the group-buy list for the current user's district, loading it page by page on a worker
 * thread and drawing it on the UI thread. refreshData fills the one shared request object and
 * starts mHttpRunnable, which turns the response into newData and passes it to initGoodsListView;
 * that method posts the merge into mCollShoppingData and moves mPageNumber on. Pull-to-refresh, a
 * tap on the empty view, a tab broadcast and a change of district each reset paging to page 1
 * before reloading, and scrolling to the end asks for the next page. lastPageNumber stops the same
 * page being fetched twice in a row, and threadIsRun holds back refreshes while a load runs.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.CollShoppingAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CollectiveShopping;
import com.neusoft.jfsl.api.request.CollectiveShoppingRequest;
import com.neusoft.jfsl.api.response.CollectiveShoppingResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.CollShoppingMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CollShoppingAllActivity extends TitleActivity {

	// user info
	private User currentUser;
	// district id
	private String mDistrict = "";

	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	// is refresh
	private boolean isRefresh = false;
	// coll shopping data list
	private ArrayList<CollShoppingMsg> mCollShoppingData = new ArrayList<CollShoppingMsg>();
	// New Data
	private ArrayList<CollShoppingMsg> newData = new ArrayList<CollShoppingMsg>();
	// coll listview
	private PullToRefreshListView mCollListView = null;

	/**
	 * Codes handled by mHandler; the worker thread sends them so that dialogs, toasts and list
	 * updates happen on the UI thread.
	 */
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;
	// Request
	private CollectiveShoppingRequest request = new CollectiveShoppingRequest();

	/**
	 * Paging state: mGoodsTotal comes from the last response, mGoodsStep is the page length sent
	 * with each request, and mGoodsTimeStep is the server timestamp returned last time and sent
	 * back on the next request.
	 */
	private int mGoodsTotal = 0;
	private int mGoodsStep = 10;
	private String mGoodsTimeStep = "";
	private int mPageNumber = 1;

	/**
	 * Page number of the last request started; refreshData skips a call whose page equals it, and
	 * resetting it to 0 allows page 1 or a failed page to be asked for again.
	 */
	private int lastPageNumber = 0;
	private TextView noContent;
	private LinearLayout noContentLayout;

	private CollShoppingAdapter mAdapter = null;

	private String mCollState = "all"; // 商品集团购状态，all 查全部

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so every view change the worker thread asks for goes through
		// here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_VIEW:
				initView();
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				try {
					Util.showProgressDialog(CollShoppingAllActivity.this,
							getResources().getString(R.string.data_loading));
				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;
			// Only a pull-to-refresh or broadcast reload sets isRefresh, so only those close the
			// pull header; next-page loads leave it alone.
			case LOAD_UPDATE_SUCCESS:
				if (isRefresh) {
					mCollListView.onRefreshComplete();
				}
				break;
			// A non-zero response code lands here with the server message in obj; clearing
			// lastPageNumber lets the same page be asked for again.
			case TOKEN_IS_INVALID:
				Util.closeDialog();
				lastPageNumber = 0;
				Util.toastMessage(CollShoppingAllActivity.this,String.valueOf(msg.obj),Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Worker body started by refreshData; it reads the request fields set there and writes the
	 * paging fields and newData, which the UI thread reads afterwards.
	 */
	Runnable mHttpRunnable = new Runnable() {

		@Override
		public void run() {
			threadIsRun = true;
			CollectiveShoppingResponse response = null;
			// On an exception response stays null, so the flow also falls through to the
			// empty-result branch below.
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e1) {
				e1.printStackTrace();
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(CollShoppingAllActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
					}
				});
				// 关闭进度条
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}

			if (null != response
					&& response.getData() != null) {
				Message msg = Message.obtain();
				// Code 0 is a good result: the timestamp and total are stored for the next request
				// and the page check, and the items go through newData to the list.
				if (response.getCode() == 0) {
					mGoodsTimeStep = response.getCurrentTimestamp();
					mGoodsTotal = response.getTotal();
					ArrayList<CollectiveShopping> data = response.getData();
					addData(data);
					initGoodsListView(newData);
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			} else {
				// No usable response: paging info is cleared, the empty view is shown and
				// lastPageNumber goes back to 0 so the same page can be tried again.
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(CollShoppingAllActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
						noContentLayout.setVisibility(View.VISIBLE);
						mCollListView.setVisibility(View.GONE);
						lastPageNumber = 0;
					}
				});
				newData.clear();
				initGoodsListView(newData);
			}

			// Sent on every path, after the data work has been posted, so a pull refresh always
			// closes its header.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			threadIsRun = false;
			// 关闭进度条
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	};

	/**
	 * Copies each API item into a list row model and appends it to newData; a null list adds
	 * nothing.
	 */
	private void addData(ArrayList<CollectiveShopping> data) {
		if (data != null) {
			for(int i= 0;i<data.size();i++){
				CollectiveShopping item  = data.get(i);
				CollShoppingMsg msg = new CollShoppingMsg();
				msg.setTargetId(item.getId());
				msg.setTitle(item.getTitle());
				msg.setState(item.getState());
				msg.setPrice(item.getPrice());
				msg.setPicPathNet(item.getPicUrl());
				msg.setCount(item.getCount());
				msg.setPercent(item.getPercent());
				msg.setNow(item.getNow());
				msg.setEnd(item.getEnd());
				newData.add(msg);
			}
		}
	}

	// 刷新广播
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;

	private String mTargetId = "";
	private int lastItem = 0;
	private Boolean threadIsRun;

	/**
	 * Reads the user's district before the first load so onResume can later spot a change, then
	 * registers the refresh broadcast and asks for page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collective_shopping_main);
		RelativeLayout head_contentLayout = (RelativeLayout) findViewById(R.id.head_contentLayout);
		head_contentLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		LinearLayout head_Layout = (LinearLayout) findViewById(R.id.head_Layout);
		head_Layout.setBackgroundColor(Color.rgb(236, 237, 239));
		currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		mDistrict = currentUser.getDistrict();
		initView();

		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("coll_shopping_main_tab0");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
				mPageNumber, "");

	}

	/**
	 * Binds the empty-content view and the list; a tap on the empty text clears both data lists
	 * and starts again from page 1.
	 */
	private void initView() {
		noContent = (TextView) findViewById(R.id.empty);
		noContentLayout = (LinearLayout) findViewById(R.id.empty_layout);
		Spanned str = Html.fromHtml("没有发现任何内容..." + "<br/><font color=\"#5F9BF8\"><u>"
				+ getString(R.string.to_refresh) + "</u></font>");
		noContent.setText(str);
		noContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while a load runs leaves that load to fill the list.
				if (Boolean.TRUE.equals(threadIsRun)) {
					return;
				}
				// refresh list
				// 刷新取商品列表
				mPageNumber = 1;
				lastPageNumber = 0;
				mCollShoppingData.clear();
				newData.clear();
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
						mPageNumber, "");
			}
		});
		mCollListView = (PullToRefreshListView) findViewById(R.id.coll_listview);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Compares against the district now held by the user object taken in onCreate; if it
		// differs, all paging state and both lists are reset and page 1 is reloaded.
		if (null != mDistrict && !mDistrict.equals(currentUser.getDistrict())) {
			// district changed
			mDistrict = currentUser.getDistrict();
			mTargetId = "";
			mGoodsTimeStep = "";
			mPageNumber = 1;
			lastPageNumber = 0;
			mCollShoppingData.clear();
			newData.clear();
			if (null != mAdapter) {
				mAdapter.notifyDataSetChanged();
			}
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
					mPageNumber, "");
		}
		super.onResume();
	}

	/**
	 * Posts the merge to the UI thread, so it runs after the worker has filled newData and may run
	 * after the worker has moved on.
	 */
	private void initGoodsListView(final ArrayList<CollShoppingMsg> data) {
		mHandler.post(new Runnable() {
			public void run() {

				// An empty shown list means a first load: a new adapter is built from the page, or
				// the empty view is shown if the page has no items.
				if (null != data) {
					if (null == mCollShoppingData
							|| (null != mCollShoppingData && mCollShoppingData
									.size() == 0)) {
						if (data.size() != 0) {
							mCollShoppingData.clear();
							for (int i = 0; i < data.size(); i++) {
								mCollShoppingData.add(data.get(i));
							}
							mAdapter = new CollShoppingAdapter(
									mCollShoppingData,
									CollShoppingAllActivity.this);
							mCollListView.setAdapter(mAdapter);
							noContentLayout.setVisibility(View.GONE);
							mCollListView.setVisibility(View.VISIBLE);
						} else {
							// 没有商品
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
						newData.clear();
					} else {
						// Appending to a list that already has rows; on a refresh the old rows are
						// dropped first, so the new page replaces them instead of being added
						// after them.
						mCollListView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						if (isRefresh) {
							mCollShoppingData.clear();
							mAdapter.notifyDataSetChanged();
							if (newData.size() == 0) {
								noContentLayout.setVisibility(View.VISIBLE);
								mCollListView.setVisibility(View.GONE);
							}
						}

						for (int i = 0; i < newData.size(); i++) {
							mCollShoppingData.add(newData.get(i));
							mAdapter.notifyDataSetChanged();
						}
						newData.clear();
					}

					if (null == mCollListView) {
						mCollListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
					}
					// Moves on to the next page only while more items exist than are shown. With a
					// total of 25 and pages of 10, loads of 10 and 20 rows raise the page to 2 and
					// 3, but after 25 rows it stays at 3, and the next scroll asks for page 3,
					// which refreshData skips.
					if (mGoodsTotal > mCollShoppingData.size()
							&& mCollShoppingData.size() > 0) {
						mPageNumber += 1;
					}
					mCollListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {

								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									// Index just past the last visible row, compared with the row
									// count when scrolling stops.
									lastItem = firstVisibleItem
											+ visibleItemCount;
									mCollListView
											.setFirstItemIndex(firstVisibleItem);
								}

								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									// Loads more only when the last row is in view and more than
									// one page length of rows is past, and only once scrolling has
									// come to rest.
									if (lastItem == view.getCount()
											&& lastItem > mGoodsStep) {
										if (scrollState == SCROLL_STATE_IDLE) {
											mCollListView
													.setFirstItemIndex(lastItem);
											isRefresh = false;
											refreshData(mTargetId,
													mGoodsTimeStep, mGoodsStep,
													mCollState, mPageNumber, "");
										}
									}
								}
							});

					mCollListView.setonRefreshListener(ixListener);
					mCollListView.setOnItemClickListener(onItemClickListener);
				}
			}
		});

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollShoppingAllActivity.this,
					CollectiveShopDetailActivity.class);
			Bundle bundle = new Bundle();
			Log.i("TAG",
					"arg2    " + arg2 + "mCollShoppingData   "
							+ mCollShoppingData.size());
			// The clicked position is shifted down by one to index mCollShoppingData, so position
			// 1 opens the first item.
			CollShoppingMsg csm = mCollShoppingData.get(arg2 - 1);
			bundle.putString("targetId", csm.getTargetId());
			bundle.putString("count", csm.getCount());
			bundle.putString("end", csm.getEnd());
			bundle.putString("now", csm.getNow());
			bundle.putString("percent", csm.getPercent());
			bundle.putString("picPathNet", csm.getPicPathNet());
			bundle.putString("price", csm.getPrice());
			bundle.putString("state", csm.getState());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Pull-to-refresh: while a load runs the header is closed at once; otherwise paging restarts
	 * at page 1 and isRefresh makes the merge replace the rows shown.
	 */
	PullToRefreshListView.OnRefreshListener ixListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (Boolean.TRUE.equals(threadIsRun)) {
				mCollListView.onRefreshComplete();
				return;
			}
			mPageNumber = 1;
			lastPageNumber = 0;
			newData.clear();
			if (null != mAdapter) {
				mAdapter.notifyDataSetChanged();
			}
			isRefresh = true;
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
					mPageNumber, "");

		}
	};

	/**
	 * pagetLen 页面数据 timestamp 时间戳 pagetNo 页号 state
	 * 商品集团购状态，all 查全部
	 */
	private void refreshData(final String id, final String timestamp,
			final int pagetLen, final String state, final int pagetNo,
			final String brand) {
		// Same page as the last request: nothing is sent and only the wait dialog is closed.
		if (lastPageNumber == pagetNo) {
			// 关闭进度条
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			return;
		} else {
			// 显示进度条
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			// These fields go into the one shared request object, which the new thread reads; a
			// second call before that thread sends would overwrite them.
			request.setTimestamp(timestamp);
			request.setState(state);
			request.setPageLen(pagetLen);
			request.setPageNo(pagetNo);
			String token = JfslApplication.getInstance().getCurrentUser()
					.getToken();
			request.setToken(token);
			request.setId(id);
			// Recorded before the thread starts so that a repeat call for this page is skipped
			// even while the request is still running.
			lastPageNumber = pagetNo;
			threadIsRun = true;
			// 新启一个线程去执行网络请求
			new Thread(mHttpRunnable).start();
		}
	}

	@Override
	public void onClickColl() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), AboutMeCollectivePurchaseActivity.class);
		startActivity(intent);
		super.onClickColl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Reloads page 1 as a refresh when the tab broadcast arrives and no load is running.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (mIntent.getAction().equals("coll_shopping_main_tab0") && !threadIsRun) {
				threadIsRun = true;
				// refresh list
				// 刷新取商品列表
				mPageNumber = 1;
				lastPageNumber = 0;
				newData.clear();
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				isRefresh = true;
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
						mPageNumber, "");
			}
		}
	}
}
