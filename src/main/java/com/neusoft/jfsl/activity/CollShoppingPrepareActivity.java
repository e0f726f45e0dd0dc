/*
 * Shows a paged list of collective shopping offers in the "prepare" state, loaded from the server
 * a page at a time. refreshData fills the shared request and runs mHttpRunnable on a new thread.
 * The runnable turns the response into newData and passes it to initGoodsListView, which posts to
 * the UI thread to merge it into mCollShoppingData behind the adapter and advance mPageNumber.
 * mHandler carries dialog, error and refresh-complete signals back to the UI thread.
 * Pull-to-refresh, the empty-view link, the "coll_shopping_main_tab2" broadcast and a district
 * change in onResume reset paging and reload page 1, while scrolling to the bottom loads the next
 * page.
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

/*
 * prepare collective shopping
 */
public class CollShoppingPrepareActivity extends TitleActivity {
	/**
	 * District seen at the last load; onResume compares it with the user's current district to
	 * decide whether to reset and reload.
	 */
	private String mDistrict = "";
	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	/**
	 * Chooses replace or append: when true, initGoodsListView clears mCollShoppingData before
	 * adding the new page, and LOAD_UPDATE_SUCCESS ends the pull-to-refresh animation. The scroll
	 * listener sets it false so later pages are appended.
	 */
	private boolean isRefresh = false;
	/**
	 * Backing list handed to the adapter; item clicks index into it, so its order must match the
	 * adapter rows.
	 */
	private ArrayList<CollShoppingMsg> mCollShoppingData = new ArrayList<CollShoppingMsg>();
	/**
	 * Staging list for one page: addData fills it on the worker thread and initGoodsListView
	 * empties it once its items are copied.
	 */
	private ArrayList<CollShoppingMsg> newData = new ArrayList<CollShoppingMsg>();

	private PullToRefreshListView mCollListView = null;

	private final int MSG_INIT_VIEW = 0;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;

	private User currentUser;

	/**
	 * One request object reused for every load; refreshData overwrites its fields before each
	 * thread starts.
	 */
	private CollectiveShoppingRequest request = new CollectiveShoppingRequest();
	private int mGoodsTotal = 0;// 团购总数
	private int mGoodsStep = 10;// 团购步长 的是每页加载的条数
	/**
	 * Timestamp returned by the server and sent back with the next request; cleared on a failed
	 * response or a district change.
	 */
	private String mGoodsTimeStep = "";// 当前时间

	/**
	 * Page to request next; every reload path resets it to 1, and initGoodsListView advances it
	 * while fewer than mGoodsTotal items are loaded.
	 */
	private int mPageNumber = 1;// 页码
	/**
	 * Page number of the last request started. refreshData skips a request for the same page, so
	 * reload paths reset this to 0 first, and a non-zero response code resets it so the page can
	 * be retried.
	 */
	private int lastPageNumber = 0;
	private CollShoppingAdapter mAdapter = null;
	// 默认是初始开团阶段
	private String mCollState = "prepare";
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOKEN_IS_INVALID:
				lastPageNumber = 0;
				Util.closeDialog();
				Util.toastMessage(CollShoppingPrepareActivity.this,
						String.valueOf(msg.obj), 1);
				break;
			case MSG_INIT_VIEW:
				initView();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				try {
					// A failure to show the dialog is caught and the dialog is closed instead, so
					// loading goes on without it.
					Util.showProgressDialog(CollShoppingPrepareActivity.this,
							getResources()
									.getString(R.string.data_loading));
				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			case LOAD_UPDATE_SUCCESS:
				if (isRefresh) {
					mCollListView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private TextView noContent;
	private LinearLayout noContentLayout;
	/**
	 * True while a request thread runs; null before the first load, which is why the click and
	 * refresh paths test it with Boolean.TRUE.equals.
	 */
	private Boolean threadIsRun;

	Runnable mHttpRunnable = new Runnable() {

		// Runs off the UI thread and touches views only through mHandler.
		public void run() {
			threadIsRun = true;
			CollectiveShoppingResponse response = null;
			try {
				// On HttpApiException the response stays null, so control also falls through to
				// the failure branch below.
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(CollShoppingPrepareActivity.this, getString(R.string.network_occur_error), Toast.LENGTH_LONG);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			if (null != response && null != response.getData()) {
				Message msg = Message.obtain();
				// Code 0 means success; any other code is shown as a toast carrying the server's
				// message.
				if (response.getCode() == 0) {
					mGoodsTimeStep = response.getCurrentTimestamp();

					mGoodsTotal = response.getTotal();

					ArrayList<CollectiveShopping> data = response.getData();
					// 这个newData中用来存放每页的条数
					addData(data);
					// newData is passed as data here, so on this path data and newData are the
					// same list inside initGoodsListView.
					initGoodsListView(newData);
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}

			} else {
				// A failure resets the timestamp and total so the next load starts fresh, and the
				// empty view is shown.
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(CollShoppingPrepareActivity.this,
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
			// Sent after initGoodsListView has posted its runnable, so the UI queue merges the
			// page before the refresh animation ends and the dialog closes.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			threadIsRun = false;
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}

	};

	/**
	 * put the goods details in the data
	 * 
	 * @param data
	 */
	private void addData(ArrayList<CollectiveShopping> data) {
		// Null data adds nothing. Each item's fields are copied into a new CollShoppingMsg and
		// appended, so earlier entries in newData are kept.
		if (null != data) {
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

	private String mTargetId = "";
	private int lastItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collective_shopping_main);
		// The current user must be non-null here, because its district is read below.
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		RelativeLayout headContentLayout = (RelativeLayout) findViewById(R.id.head_contentLayout);
		headContentLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_Layout);
		headLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		mDistrict = currentUser.getDistrict();
		initView();

		// 注册刷新广播
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter
				.addAction("coll_shopping_main_tab2");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, mIntentFilter);

		// First load: page 1 with an empty id and timestamp. lastPageNumber is still 0, so the
		// request goes out.
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
				mPageNumber, "");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		noContent = (TextView) findViewById(R.id.empty);
		noContentLayout = (LinearLayout) findViewById(R.id.empty_layout);
		Spanned html = Html
				.fromHtml("没有发现任何内容...<br/><font color=\"#5F9BF8\"><u>"
						+ getString(R.string.to_refresh) + "</u></font>");
		noContent.setText(html);
		noContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while a load runs leaves that load to fill the list.
				if (Boolean.TRUE.equals(threadIsRun)) {
					return;
				}
				// Clearing mCollShoppingData sends the next result down the first-load branch of
				// initGoodsListView, which builds a new adapter.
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

	/**
	 * 广播接收器
	 * 
	 * 
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Ignored while a load is running; otherwise reloads page 1 as a refresh that replaces
			// the list.
			if (intent
					.getAction()
					.equals("coll_shopping_main_tab2")
					&& !threadIsRun) {
				threadIsRun = true;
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

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Also clears the id and timestamp, so the reload does not reuse paging state from the
		// previous district.
		if (null != mDistrict && !mDistrict.equals(currentUser.getDistrict())) {
			// 小区已切换，重置列表和分页状态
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
	 * listview item click listener
	 * 
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollShoppingPrepareActivity.this,
					CollectiveShopDetailActivity.class);
			Bundle bundle = new Bundle();
			Log.i("TAG", "arg2    " + arg2 + "mCollShoppingData   "
					+ mCollShoppingData.size());
			// The list position is one past the data index, so position 1 maps to element 0.
			CollShoppingMsg csm = mCollShoppingData.get(arg2 - 1);
			bundle.putString("targetId", csm.getTargetId());
			bundle.putString("count", csm.getCount());// 参团人数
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

	private void initGoodsListView(final ArrayList<CollShoppingMsg> data) {
		mHandler.post(new Runnable() {
			public void run() {
				if (null != data) {
					// A non-empty list means an earlier load already created the adapter, so the
					// page is merged into it; otherwise the branch below builds the adapter.
					if (null != mCollShoppingData
							&& (null == mCollShoppingData || 0 != mCollShoppingData
									.size())) {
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
						// A refresh that returned no items leaves the list empty, so the empty
						// view replaces it.
						if (mCollShoppingData.size() == 0) {
							mAdapter.notifyDataSetChanged();
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
					} else {
						if (0 != data.size()) {
							mCollShoppingData.clear();
							for (int i = 0; i < data.size(); i++) {
								mCollShoppingData.add(data.get(i));
							}
							mAdapter = new CollShoppingAdapter(
									mCollShoppingData,
									CollShoppingPrepareActivity.this);
							mCollListView.setAdapter(mAdapter);
							noContentLayout.setVisibility(View.GONE);
							mCollListView.setVisibility(View.VISIBLE);
						} else {
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
						newData.clear();
					}
					if (null == mCollListView) {
						mCollListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
					}
					// Example with total 25 and step 10: after 10 items the page becomes 2, and
					// after 20 it becomes 3. After 25 it stays 3, so the next scroll request
					// matches lastPageNumber and is dropped.
					if (mGoodsTotal > mCollShoppingData.size()
							&& mCollShoppingData.size() > 0) {
						++mPageNumber;
					}

					mCollListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									// Index one past the last visible row, compared with the row
									// count when scrolling stops.
									lastItem = firstVisibleItem
											+ visibleItemCount;
									mCollListView
											.setFirstItemIndex(firstVisibleItem);
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									// The next page loads only when scrolling stops with the last
									// row visible and the list holds more than one page.
									if (lastItem == view.getCount()
											&& lastItem > mGoodsStep) {
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
					// The listeners are attached again after every page load.
					mCollListView.setonRefreshListener(ixListener);
					mCollListView.setOnItemClickListener(onItemClickListener);
				}
			}
		});

	}

	// 刷新
	private void refreshData(String id, String timestamp, int pagetLen,
			String state, int pagetNo, String token) {
		// A repeat request for the page last requested only closes the dialog.
		if (lastPageNumber == pagetNo) {
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		} else {
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);

			request.setTimestamp(timestamp);
			request.setState(state);
			request.setPageLen(pagetLen);
			request.setPageNo(pagetNo);
			// The token sent comes from the application's current user.
			String token1 = JfslApplication.getInstance().getCurrentUser()
					.getToken();
			request.setToken(token1);
			request.setId(id);
			// Recorded before the thread starts, so a second call for the same page is dropped at
			// once.
			lastPageNumber = pagetNo;
			threadIsRun = true;
			new Thread(mHttpRunnable).start();
		}

	}

	PullToRefreshListView.OnRefreshListener ixListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// While a load runs, the pull animation ends at once and no second request starts.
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
			// Marks this load as a refresh, so the returned page replaces the list instead of
			// being appended.
			isRefresh = true;
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
					mPageNumber, "");

		}
	};

	@Override
	public void onClickColl() {
		// Opens AboutMeCollectivePurchaseActivity before passing the click to the parent title
		// handling.
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), AboutMeCollectivePurchaseActivity.class);
		startActivity(intent);
		super.onClickColl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}
