/*
 * Shows the current user's vouchers with state "0" in a pull-to-refresh list that pages through
 * the HTTP API ten at a time. Every load goes through refreshData, which fills the shared
 * AmVoucherRequest and starts mHttpRunnable on a new thread. That runnable stages results in
 * newData and calls initGoodsListView(data), which posts to the UI thread to move them into
 * mAmVoucherModelList behind the adapter. The paging fields mPageNumber, lastPageNumber,
 * isRefresh, mGoodsTotal and mGoodsTimeStep are shared by the scroll listener, the pull-to-refresh
 * listener, the retry link, the broadcast receiver and onResume. mHandler shows and closes the
 * wait dialog and reports server error messages.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.AmVoucherAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.AmVoucherModel;
import com.neusoft.jfsl.api.request.AmVoucherRequest;
import com.neusoft.jfsl.api.response.AmVoucherResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.CollShoppingMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AboutMeVoucherIneffectiveActivity extends TitleActivity {
	private User currentUser;
	private String mDistrict = "";
	
	private LayoutInflater inflater;
	private View view;
	private RelativeLayout mFooterView;// 底部view
	private TextView mRefreshtv;// 底部view上面的textview
	/**
	 * Set while mHttpRunnable runs, and by the broadcast receiver just before it starts a load;
	 * the receiver skips its reload while this is true.
	 */
	private Boolean threadIsRun;
	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	private LinearLayout noNetWorkLayout;

	private BroadcastReceiver mBroadcastReceiver;
	private  IntentFilter mIntentFilter;

	// 宝贝列表
	private PullToRefreshListView mVoucherListView;
	// 刷新按钮
	private TextView noContent;
	// 判断当前是刷新还是加载的标志
	private boolean isRefresh = false;

	/**
	 * Backing list handed to AmVoucherAdapter; rows are added to it only inside the UI-thread
	 * runnable of initGoodsListView(data).
	 */
	private ArrayList<AmVoucherModel> mAmVoucherModelList = new ArrayList<AmVoucherModel>();
	/**
	 * Staging buffer: addData fills it on the worker thread and initGoodsListView(data) copies it
	 * into mAmVoucherModelList on the UI thread, then empties it.
	 */
	private ArrayList<AmVoucherModel> newData = new ArrayList<AmVoucherModel>();

	private final int MSG_INIT_VIEW = 0;
	private final int MSG_CLEAR_VIEW = 2;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;
	private AmVoucherRequest request = new AmVoucherRequest();	
	private int mGoodsTotal = 0;
	/**
	 * Page length sent to the server, and also the number of rows the list must exceed before
	 * scrolling to the end loads another page.
	 */
	private int mGoodsStep = 10;
	/**
	 * Server timestamp from the last successful response, sent back with the next request; reset
	 * to empty when a load fails.
	 */
	private String mGoodsTimeStep = "";
	private int mPageNumber = 1;
	/**
	 * Page number most recently requested; resetting it to 0 lets a request for page 1 go through
	 * refreshData's guard.
	 */
	private int lastPageNumber = 0;
	private AmVoucherAdapter mAmVoucherAdapter = null;
	private String mVoucherState = "0";

	private LinearLayout noContentLayout;
	private Boolean testFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_voucher_tab_list);
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		mDistrict = currentUser.getDistrict();
		
		initView();

		initGoodsListView();
		
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("refresh_ineffective_voucher");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		// initGoodsListView has just requested page 1 and set lastPageNumber to 1, so this call
		// finds the page numbers equal and only sends MSG_CLOSE_WAIT_DIALOG.
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState,
		mPageNumber, "");
	}

	private void initView() {
		RelativeLayout headContentLayout = (RelativeLayout) this
				.findViewById(R.id.head_contentLayout);
		headContentLayout.setBackgroundColor(Color.rgb(247, 247, 247));
		LinearLayout headLayout=(LinearLayout) this.findViewById(R.id.head_Layout);
		headLayout.setBackgroundColor(Color.rgb(247, 247, 247));

		noNetWorkLayout = (LinearLayout) findViewById(R.id.empty_layout);
		noContent = (TextView) this.findViewById(R.id.empty1);
		Spanned html = Html
				.fromHtml("没有发现任何内容...<br/><font color=\"#5F9BF8\"><u>"
						+ getString(R.string.to_refresh) + "</u></font>");
		noContent.setText(html);
		// The retry link on the empty view resets paging and clears both lists so the list reloads
		// from page 1.
		noContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPageNumber = 1;
				lastPageNumber = 0;
				mAmVoucherModelList.clear();
				newData.clear();
				if (mAmVoucherAdapter != null) {
					mAmVoucherAdapter.notifyDataSetChanged();
				}
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
				mVoucherState, mPageNumber, "");
			}
		});
		mVoucherListView = (PullToRefreshListView) this
				.findViewById(R.id.voucher_listview);
		noContentLayout = (LinearLayout) this
				.findViewById(R.id.no_voucher_layout);
		TextView tv = (TextView) this.findViewById(R.id.empty);
		tv.setText(getResources().getString(R.string.no_ineffective_voucher));
		inflater = LayoutInflater.from(this);
		// The footer is inflated once here; each load removes it and adds it back with new text.
		view = inflater.inflate(R.layout.list_footview, null);
		// footerview上的布局
        mFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
        mFooterView.setBackgroundColor(Color.rgb(247, 247, 247));
        mRefreshtv = (TextView) view.findViewById(R.id.text_view);
        mRefreshtv.setTextColor(Color.rgb(150, 150, 150));
        mRefreshtv.setTextSize(12);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// When the user's district has changed since the last check, paging state and rows are
		// reset so the next load starts from page 1 with no id or timestamp.
		if (mDistrict!=null&&!mDistrict.equals(currentUser.getDistrict())) {
			mDistrict = currentUser.getDistrict();
			mTargetId = "";
			mGoodsTimeStep = "";
			mPageNumber = 1;
			lastPageNumber = 0;
			mAmVoucherModelList.clear();
			newData.clear();
			if (mAmVoucherAdapter != null) {
				mAmVoucherAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	private void initGoodsListView() {
		mPageNumber = 1;
		lastPageNumber = 0;
		isRefresh = true;
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState,
		mPageNumber, "");
		mVoucherListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				mVoucherListView.setFirstItemIndex(firstVisibleItem);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last position is visible and the scroll has
				// stopped. Example: 10 rows plus the footer give a count of 11; with the end
				// visible, lastItem is 11, which exceeds 10, so page mPageNumber is requested as
				// an append.
				if (lastItem == view.getCount() && lastItem > mGoodsStep
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mVoucherListView.setFirstItemIndex(lastItem);
					isRefresh = false;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mVoucherState, mPageNumber, "");
				}

			}
		});
	}

	private void initGoodsListView(final ArrayList<AmVoucherModel> data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					// Holds only when the list already has rows, which happens only after the else
					// branch below has built mAmVoucherAdapter, so this path appends to the
					// existing adapter.
					if (mAmVoucherModelList != null
							&& (mAmVoucherModelList == null || mAmVoucherModelList
									.size() != 0)) {
						mVoucherListView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						noNetWorkLayout.setVisibility(View.GONE);
						// A pull-to-refresh or broadcast reload keeps the old rows until now, so
						// they are replaced here rather than appended to.
						if (isRefresh) {
							mAmVoucherModelList.clear();
						}
						mVoucherListView.removeFooterView(mFooterView);
						for (int i = 0; i < newData.size(); i++) {
							mAmVoucherModelList.add(newData.get(i));
							mAmVoucherAdapter.notifyDataSetChanged();
						}
						newData.clear();
					} else {
						mVoucherListView.removeFooterView(mFooterView);
						if (data.size() != 0) {
							mAmVoucherModelList.clear();
							for (int i = 0; i < data.size(); i++) {
								mAmVoucherModelList.add(data.get(i));
							}
							mAmVoucherAdapter = new AmVoucherAdapter(
									mAmVoucherModelList,
									AboutMeVoucherIneffectiveActivity.this, "1",
									mFlag);
							mVoucherListView.setAdapter(mAmVoucherAdapter);
							mVoucherListView.setVisibility(View.VISIBLE);
							noNetWorkLayout.setVisibility(View.GONE);
						} else {
							noContentLayout.setVisibility(View.VISIBLE);
							noNetWorkLayout.setVisibility(View.GONE);
							mVoucherListView.setVisibility(View.GONE);
						}
						newData.clear();
					}
					if (mVoucherListView == null) {
						mVoucherListView = (PullToRefreshListView) findViewById(R.id.voucher_listview);
					}
					// Advances the page only while the server total exceeds the rows held.
					// Example: total 25 gives pages 1, 2 and 3 at 10, 20 and 25 rows; after page 3
					// the number stays 3, so further scrolls hit refreshData's equal-page guard.
					if (mGoodsTotal > mAmVoucherModelList.size()
							&& mAmVoucherModelList.size() > 0) {
						mPageNumber += 1;
						mRefreshtv.setText("正在刷新...");
						mVoucherListView.addFooterView(mFooterView);
					} else {
						mRefreshtv.setText("没有更多了...");
						mVoucherListView.addFooterView(mFooterView);
					}
					// Replaces the listener set in initGoodsListView() with one using the same
					// paging rule, then attaches the pull-to-refresh listener.
					mVoucherListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									lastItem = firstVisibleItem
											+ visibleItemCount;
									mVoucherListView
											.setFirstItemIndex(firstVisibleItem);
								}

								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									if (lastItem == view.getCount()
											&& lastItem > mGoodsStep
											&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
										mVoucherListView.setFirstItemIndex(lastItem);
										isRefresh = false;
										refreshData(mTargetId, mGoodsTimeStep,
												mGoodsStep, mVoucherState,
												mPageNumber, "");
									}

								}
							});
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
					// 设置下拉刷新监听
					mVoucherListView.setonRefreshListener(ixListener);
				}
			}
		});

	}

	private void refreshData(String id, String timestamp, int pagetLen,
			String state, int pagetNo, String token) {
		// Skips a page that was already requested, such as a second scroll to the end before the
		// response has advanced mPageNumber; only the dialog is closed.
		if (lastPageNumber == pagetNo) {
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		} else {
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			request.setTimestamp(timestamp);
			request.setVstate(state);
			request.setPageLen(pagetLen);
			request.setPageNo(pagetNo);
			// The token argument is not used; the request always carries the token of the
			// application's current user.
			String userToken = JfslApplication.getInstance().getCurrentUser()
					.getToken();
			request.setToken(userToken);
			request.setId(id);
			lastPageNumber = pagetNo;
			// The worker reads the shared request field, so it sends the values set just above.
			new Thread(this.mHttpRunnable).start();
		}
	}

	Runnable mHttpRunnable = new Runnable() {
		public void run() {
			threadIsRun = true;
			AmVoucherResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherIneffectiveActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			// Code 0 is success. A non-zero code goes to the server-message path. A null response,
			// or code 0 with null data, counts as a failure.
			if (response != null
					&& (response.getData() != null || response.getCode() != 0)) {
				Message msg = Message.obtain();
				if (response.getCode() == 0) {
					mGoodsTimeStep = response.getCurrentTimestamp();
					mGoodsTotal = response.getTotal();
					ArrayList<AmVoucherModel> data = response.getData();
					addData(data);
					initGoodsListView(newData);
				} else {
					// Under TOKEN_IS_INVALID the handler closes the dialog and shows the server
					// message as a toast.
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			} else {
				// On failure the timestamp and total are reset and the no-network layout replaces
				// the list.
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherIneffectiveActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
						noNetWorkLayout.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						mVoucherListView.setVisibility(View.GONE);
					}

				});
				newData.clear();
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			// Every run ends by letting the handler finish a pull-to-refresh and close the dialog,
			// whatever the outcome.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			threadIsRun = false;
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	};
	private String mTargetId = "";
	private String mFlag = "";

	private void addData(ArrayList<AmVoucherModel> data) {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				newData.add(data.get(i));
			}
		}
	}

	/**
	 * Created on the thread that constructs the activity, so its messages and posted runnables run
	 * on the UI thread; the worker uses it for every view change.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_VIEW:
				initView();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				try {
					Util.showProgressDialog(
							AboutMeVoucherIneffectiveActivity.this, getResources()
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
				// Only a reload started as a refresh finishes the pull-to-refresh header; page
				// appends leave it alone.
				if (isRefresh) {
					mVoucherListView.onRefreshComplete();
				}
				break;
			case TOKEN_IS_INVALID:
				Util.closeDialog();
				Util.toastMessage(AboutMeVoucherIneffectiveActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other component can send this action to force a reload from page 1, unless a
			// load is already running.
			if (intent.getAction().equals("refresh_ineffective_voucher")) {
				if (!threadIsRun) {
					threadIsRun = true;
					mPageNumber = 1;
					lastPageNumber = 0;
					newData.clear();
					if (mAmVoucherAdapter != null) {
						mAmVoucherAdapter.notifyDataSetChanged();
					}
					isRefresh = true;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mVoucherState, mPageNumber, "");
				}
				
			}
		}
		
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in onCreate.
    	unregisterReceiver(mBroadcastReceiver);  
    }

	private int lastItem = 0;

	PullToRefreshListView.OnRefreshListener ixListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			testFlag = !testFlag;

			// The backing list is kept so rows stay on screen until the new data arrives;
			// isRefresh makes initGoodsListView(data) clear it at that point.
			mPageNumber = 1;
			lastPageNumber = 0;
			newData.clear();
			if (mAmVoucherAdapter != null) {
				mAmVoucherAdapter.notifyDataSetChanged();
			}
			isRefresh = true;
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState,
					mPageNumber, "");
		}
	};
}
