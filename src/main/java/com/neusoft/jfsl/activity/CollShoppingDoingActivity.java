/*
 * Shows a paged list of group-buying items in the "doing" state and loads each page on a worker
 * thread. refreshData fills the one shared request and starts mHttpRunnable. That runnable
 * converts the server rows into newData and hands them to initGoodsListView, which runs on the
 * main thread through mHandler, moves the rows into mCollShoppingData behind the adapter and
 * advances mPageNumber while mGoodsTotal exceeds the rows shown. Pull-to-refresh, the empty-view
 * link, a district change on resume and the coll_shopping_main_tab1 broadcast each reset paging
 * and request page 1, while scrolling to the bottom requests the next page. threadIsRun and
 * lastPageNumber keep a load from starting twice for the same page.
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

/**
 * 团购模块界面
 */
public class CollShoppingDoingActivity extends TitleActivity {
	private User currentUser;
	private String mDistrict = "";
	/**
	 * 团购主内容列表数据
	 */
	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	/**
	 * Set to true before the worker thread starts and back to false at the end of its run; it is
	 * null before the first load, which the Boolean.TRUE.equals checks treat as idle.
	 */
	private Boolean threadIsRun;
	private boolean isRefresh = false;
	/**
	 * Rows bound to mAdapter; changed only on the main thread, by initGoodsListView's posted
	 * runnable and the reset paths.
	 */
	private ArrayList<CollShoppingMsg> mCollShoppingData = new ArrayList<CollShoppingMsg>();
	/**
	 * Staging buffer: the worker thread appends converted rows here, and the runnable posted by
	 * initGoodsListView copies them into mCollShoppingData and then clears it.
	 */
	private ArrayList<CollShoppingMsg> newData = new ArrayList<CollShoppingMsg>();
	private PullToRefreshListView mCollListView = null;
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;
	private LinearLayout noContentLayout;
	private TextView noContent;
	/**
	 * One request object reused for every page; refreshData overwrites all its fields before each
	 * thread start.
	 */
	private CollectiveShoppingRequest request = new CollectiveShoppingRequest();
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * 团购商品总数
	 */
	private int mGoodsTotal = 0;

	/**
	 * 每页条数
	 */
	private int mGoodsStep = 10;

	/**
	 * 服务器时间戳
	 */
	private String mGoodsTimeStep = "";

	/**
	 * 请求页码 初始为1
	 */
	private int mPageNumber = 1;

	/**
	 * 上一次加载页码
	 */
	private int lastPageNumber = 0;
	private CollShoppingAdapter mAdapter = null;
	/**
	 * 正在团购中
	 */
	private String mCollState = "doing";
	/**
	 * 处理界面消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_VIEW:
				initView();
				break;

			case MSG_SHOW_WAIT_DIALOG: // 显示请求等待对话框
				// If the dialog cannot be shown, any dialog Util holds is closed instead.
				try {
					Util.showProgressDialog(CollShoppingDoingActivity.this,
							CollShoppingDoingActivity.this.getResources()
									.getString(R.string.data_loading));

				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;

			case MSG_CLOSE_WAIT_DIALOG: // 关闭等待对话框
				Util.closeDialog();
				break;

			case LOAD_UPDATE_SUCCESS:
				// Only a pull or broadcast refresh sets isRefresh, so the header animation is
				// closed just for those loads.
				if (isRefresh) {
					mCollListView.onRefreshComplete(); // 下拉刷新时
				}
				break;

			case TOKEN_IS_INVALID: // token失效
				Util.closeDialog();
				// Clearing lastPageNumber lets the same page be requested again, since refreshData
				// skips a page number equal to it.
				lastPageNumber = 0;
				Util.toastMessage(CollShoppingDoingActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 团购列表信息接口
	 */
	Runnable mHttpRunnable = new Runnable() {
		@Override
		public void run() {
			threadIsRun = true;
			CollectiveShoppingResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(CollShoppingDoingActivity.this,
								getString(R.string.network_occur_error), 1);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			// An HttpApiException leaves response null, so a failed call also takes this branch:
			// total and timestamp are cleared, the empty view is shown and lastPageNumber is reset
			// so the page can be retried.
			if (response == null || response.getData() == null) {
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Util.toastMessage(CollShoppingDoingActivity.this,
								getString(R.string.network_occur_error), 1);
						noContentLayout.setVisibility(View.VISIBLE);
						mCollListView.setVisibility(View.GONE);
						lastPageNumber = 0;
					}
				});
				// Passing the emptied buffer still runs initGoodsListView, which on a refresh
				// clears the old rows and shows the empty view.
				newData.clear();
				initGoodsListView(newData);
			} else {
				Message msg = Message.obtain();
				if (response.getCode() == 0) {
					// 得到服务器时间戳
					mGoodsTimeStep = response.getCurrentTimestamp();
					// The timestamp from this response is sent with later page requests, and the
					// total decides in initGoodsListView whether mPageNumber advances.
					mGoodsTotal = response.getTotal();
					ArrayList<CollectiveShopping> data = response.getData();
					addData(data);
					initGoodsListView(newData);
				} else {
					// Any non-zero code is posted as TOKEN_IS_INVALID, which shows the server's
					// message as a toast.
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			}
			// These messages are sent on each path through run, success or failure, so the refresh
			// header and wait dialog close and threadIsRun is cleared.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			threadIsRun = false;
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	};

	/**
	 * Converts each server item into a CollShoppingMsg and appends it to newData; a null list adds
	 * nothing. Runs on the worker thread before initGoodsListView posts the copy to the main
	 * thread.
	 */
	private void addData(ArrayList<CollectiveShopping> data) {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				CollectiveShopping item = data.get(i);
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

	/**
	 * Passed as the request id on every load; this class only ever assigns it an empty string.
	 */
	private String mTargetId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collective_shopping_main);
		RelativeLayout headContentLayout = (RelativeLayout) findViewById(R.id.head_contentLayout);
		headContentLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_Layout);
		headLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		// The district is remembered so onResume can tell when the user has switched districts.
		mDistrict = currentUser.getDistrict();
		initView();
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("coll_shopping_main_tab1");
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's lifetime.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		// lastPageNumber starts at 0, so this first request for page 1 is not skipped.
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
				mPageNumber, "");
	}

	private void initView() {
		noContent = (TextView) findViewById(R.id.empty);
		noContentLayout = (LinearLayout) findViewById(R.id.empty_layout);
		// The underlined link text is styled with HTML; tapping the TextView reloads page 1.
		Spanned text = Html
				.fromHtml("没有发现任何内容...<br/><font color=\"#5F9BF8\"><u>"
						+ getString(R.string.to_refresh) + "</u></font>");
		noContent.setText(text);
		noContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a load runs leaves that load to fill the list.
				if (Boolean.TRUE.equals(threadIsRun)) {
					return;
				}
				mPageNumber = 1;
				lastPageNumber = 0;
				// Clearing mCollShoppingData sends the next result down the branch in
				// initGoodsListView that builds a new adapter.
				mCollShoppingData.clear();
				newData.clear();
				if (mAdapter != null) {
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
		// A change of district resets paging and the cached rows, then requests the first page.
		if (mDistrict != null
				&& !mDistrict.equals(currentUser.getDistrict())) {
			mDistrict = currentUser.getDistrict();
			mTargetId = "";
			mGoodsTimeStep = "";
			mPageNumber = 1;
			lastPageNumber = 0;
			mCollShoppingData.clear();
			newData.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
					mPageNumber, "");
		}
		super.onResume();
	}

	/**
	 * Called from the worker thread, so all list and view work is posted to the main thread
	 * through mHandler. Both callers pass newData itself, which is why the append branch reads
	 * newData directly.
	 */
	private void initGoodsListView(final ArrayList<CollShoppingMsg> data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					// With no rows shown, the data is copied into mCollShoppingData and a new
					// adapter is set; otherwise rows are appended to the existing adapter, after
					// clearing them first when the load was a refresh.
					if (mCollShoppingData == null
							|| (mCollShoppingData != null && mCollShoppingData
									.size() == 0)) {
						if (data.size() != 0) {
							mCollShoppingData.clear();
							for (int i = 0; i < data.size(); i++) {
								mCollShoppingData.add(data.get(i));
							}
							mAdapter = new CollShoppingAdapter(
									mCollShoppingData,
									CollShoppingDoingActivity.this);

							mCollListView.setAdapter(mAdapter);

							noContentLayout.setVisibility(View.GONE);
							mCollListView.setVisibility(View.VISIBLE);
						} else {
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
						newData.clear();
					} else {
						mCollListView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						if (isRefresh) {
							mCollShoppingData.clear();
						}
						for (int i = 0; i < newData.size(); i++) {
							mCollShoppingData.add(newData.get(i));
							mAdapter.notifyDataSetChanged();
						}
						newData.clear();
						if (mCollShoppingData.size() == 0) {
							mAdapter.notifyDataSetChanged();
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
					}
					if (mCollListView == null) {
						mCollListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
					}

					// Example with total 25 and page size 10: after page 1 there are 10 rows and
					// mPageNumber becomes 2, after page 2 it becomes 3, and once page 3 brings 25
					// rows it stays 3, so a later scroll asks for page 3 again and refreshData
					// skips it as equal to lastPageNumber.
					if (mGoodsTotal > mCollShoppingData.size()
							&& mCollShoppingData.size() > 0) {
						mPageNumber++;
					}

					// The listener is replaced on each load; lastItem holds one past the last
					// visible position.
					mCollListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									lastItem = firstVisibleItem
											+ visibleItemCount;
									mCollListView
											.setFirstItemIndex(firstVisibleItem);
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									// Loads the next page only when the list is scrolled to its
									// end, has stopped moving and holds more than mGoodsStep
									// positions; isRefresh is cleared so the new rows are appended
									// rather than replacing the list.
									if (lastItem == view.getCount()
											&& lastItem > mGoodsStep
											&& scrollState == SCROLL_STATE_IDLE) {
										mCollListView.setFirstItemIndex(lastItem);
										isRefresh = false;
										refreshData(mTargetId, mGoodsTimeStep,
												mGoodsStep, mCollState,
												mPageNumber, "");
									}
								}
							});

					mCollListView.setonRefreshListener(ixListener);
					mCollListView.setOnItemClickListener(onItemClickListener);
				}
			}
		});
	}

	private int lastItem = 0;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollShoppingDoingActivity.this,
					CollectiveShopDetailActivity.class);
			Bundle bundle = new Bundle();
			Log.i("TAG", "arg2    " + arg2 + "mCollShoppingData   "
					+ mCollShoppingData.size());
			// List positions run one ahead of mCollShoppingData indexes, so position 1 opens the
			// first row.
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

	PullToRefreshListView.OnRefreshListener ixListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull during a running load just closes the header; that load's result fills the
			// list.
			if (Boolean.TRUE.equals(threadIsRun)) {
				mCollListView.onRefreshComplete();
				return;
			}
			mPageNumber = 1;
			lastPageNumber = 0;
			// Old rows stay visible until the response arrives; with isRefresh set,
			// initGoodsListView clears them then.
			newData.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			isRefresh = true;
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
					mPageNumber, "");
		}
	};

	/**
	 * Skips the request and only closes the wait dialog when pagetNo equals lastPageNumber, which
	 * blocks a second load of the page already requested; the reset paths set lastPageNumber to 0
	 * so page 1 goes through. The token argument is ignored, and the current user's token is read
	 * from the application instead.
	 */
	private void refreshData(String id, String timestamp, int pagetLen,
			String state, int pagetNo, String token) {
		if (lastPageNumber == pagetNo) {
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		} else {
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			request.setTimestamp(timestamp);
			request.setState(state);
			request.setPageLen(pagetLen);
			request.setPageNo(pagetNo);
			String token2 = JfslApplication.getInstance().getCurrentUser()
					.getToken();
			request.setToken(token2);
			request.setId(id);
			lastPageNumber = pagetNo;
			threadIsRun = true;
			new Thread(mHttpRunnable).start();
		}
	}

	@Override
	public void onClickColl() {
		// Starts AboutMeCollectivePurchaseActivity, then lets TitleActivity handle the click too.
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
	 * 接收Broadcast的内部类 广播名称：coll_shopping_main_tab1
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("coll_shopping_main_tab1")) {
				// Ignores the broadcast while a load runs; otherwise it marks threadIsRun itself
				// and reloads page 1 the same way a pull-to-refresh does.
				if (!threadIsRun) {
					threadIsRun = true;
					mPageNumber = 1;
					lastPageNumber = 0;
					newData.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					isRefresh = true;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mCollState, mPageNumber, "");
				}
			}
		}
	}
}
