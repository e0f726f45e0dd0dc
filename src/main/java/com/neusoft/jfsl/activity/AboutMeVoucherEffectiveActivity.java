/*
 * Shows the current user's vouchers as a paged list, fetched on a background thread, with
 * pull-to-refresh and load-more-on-scroll. refreshData fills the shared request and starts
 * mHttpRunnable, which buffers each page in newData and posts initGoodsListView(newData) to the UI
 * thread. That method either builds the adapter on the first non-empty page or appends the buffer,
 * then updates the footer and the next page number. mHandler shows and closes the wait dialog and
 * reports server errors. Broadcasts restart the list from page one or enable and disable the
 * submit button.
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
import android.widget.Button;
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

/**
 * Screen whose paging state lives in the fields below and is shared between the UI thread and the
 * fetch thread.
 */
@SuppressLint("HandlerLeak")
public class AboutMeVoucherEffectiveActivity extends TitleActivity {

	private String mDistrict = "";
	private View view;
	private RelativeLayout mFooterView;
	private TextView mRefreshtv;
	/**
	 * Filled nowhere in this class.
	 */
	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	private boolean isRefresh = false;
	private LayoutInflater inflater;
	private LinearLayout noNetWorkLayout;
	private TextView noContent;
	private Button mSelectVoucherSubmit;// 确定
	private LinearLayout noContentLayout;
	private PullToRefreshListView mVoucherListView;
	/**
	 * Backs the adapter, so it must only be changed on the UI thread before notifyDataSetChanged.
	 */
	private ArrayList<AmVoucherModel> mAmVoucherModelList = new ArrayList<AmVoucherModel>();
	/**
	 * Buffer for the latest fetched page: written by the fetch thread in addData, then read and
	 * cleared on the UI thread.
	 */
	private ArrayList<AmVoucherModel> newData = new ArrayList<AmVoucherModel>();
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_CLEAR_VIEW = 2;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	/**
	 * Message codes for mHandler; TOKEN_IS_INVALID is sent whenever the server answers with a
	 * non-zero code.
	 */
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;
	private AmVoucherRequest request = new AmVoucherRequest();
	private int mGoodsTotal = 0;// 优选目标总个数
	/**
	 * Page length sent with every request, and also the minimum item count before scrolling to the
	 * end triggers another load.
	 */
	private int mGoodsStep = 10;// 优选目标每次去十个
	private String mGoodsTimeStep = "";// 优选目标时间控制
	private int mPageNumber = 1;// 当前页,默认为第一页
	/**
	 * Page number of the last request; refreshData does nothing but close the dialog when asked
	 * for this same page again.
	 */
	private int lastPageNumber = 0;
	private AmVoucherAdapter mAmVoucherAdapter = null;
	private String mVoucherState = "1";// 状态
	private Boolean testFlag = false;
	private User currentUser;
	/**
	 * Stays null until the first fetch, which is why onRefresh tests it with Boolean.TRUE.equals.
	 */
	private volatile Boolean threadIsRun;// 判断采集网络请求是否在执行
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_UPDATE_SUCCESS:
				if (isRefresh) {
					mVoucherListView.onRefreshComplete();
				}
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				try {
					// Loading the string resource can throw, so the dialog is closed and the error
					// logged instead.
					Util.showProgressDialog(AboutMeVoucherEffectiveActivity.this, getResources().getString(R.string.data_loading));
				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;
			case MSG_INIT_VIEW:
				initView();
				break;
			case MSG_CLEAR_VIEW:
				break;
			case TOKEN_IS_INVALID:
				Util.closeDialog();
				// token过期
				Util.toastMessage(AboutMeVoucherEffectiveActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 网络请求
	Runnable mHttpRunnable = new Runnable() {

		public void run() {
			threadIsRun = true;// 开始采集
			AmVoucherResponse response = null;
			try {
				// On an HttpApiException, response stays null, so the else branch below also runs:
				// it shows the no-network layout and resets the timestamp and total.
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherEffectiveActivity.this, getString(R.string.network_occur_error), Toast.LENGTH_LONG);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			if (response != null && null != response.getData()) {
				Message msg = Message.obtain();
				if (response.getCode() == 0) {
					// The server timestamp and total are kept for the next request and for
					// deciding whether more pages remain.
					mGoodsTimeStep = response.getCurrentTimestamp();
					mGoodsTotal = response.getTotal();
					ArrayList<AmVoucherModel> data = response.getData();
					addData(data);// 库里获取更多数据
					// newData itself is passed, so the UI-side method receives the same list
					// object it later clears.
					initGoodsListView(newData);
				} else {
					msg.what = TOKEN_IS_INVALID;// token过期
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			} else {
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherEffectiveActivity.this, getString(R.string.network_occur_error), Toast.LENGTH_LONG);
						noNetWorkLayout.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						mVoucherListView.setVisibility(View.GONE);
						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_layout);
						linearLayout.setVisibility(View.GONE);
					}
				});
				// Drops any partial buffer so a later success does not append stale items.
				newData.clear();// 清空数据
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			// Ends the pull-to-refresh animation only if this load was a refresh; on a load-more
			// it only closes the dialog.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			threadIsRun = false;// 结束采集
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}

	};

	// implements RefreshListener
	PullToRefreshListView.OnRefreshListener ixListener = new PullToRefreshListView.OnRefreshListener() {
		public void onRefresh() {
			// A fetch is already running, so the spinner is stopped at once rather than starting a
			// second request.
			if (Boolean.TRUE.equals(threadIsRun)) {
				mVoucherListView.onRefreshComplete();
				return;
			}
			testFlag = !testFlag;// 判断切换的刷新标志
			// Resetting lastPageNumber to 0 ensures refreshData does not treat page 1 as already
			// requested.
			mPageNumber = 1;
			lastPageNumber = 0;
			newData.clear();// 清空数据
			if (mAmVoucherAdapter != null) {
				mAmVoucherAdapter.notifyDataSetChanged();// 更新
			}
			isRefresh = true;
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutme_voucher_tab_list);
		// The "state" extra chooses the mode; a missing or empty value becomes "1", and "2" turns
		// on selection with a submit button.
		mFlag = getIntent().getExtras().getString("state");
		if (mFlag == null || mFlag.equals("")) {
			mFlag = "1";
		}
		currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		mDistrict = currentUser.getDistrict();
		// initView must run first, because initGoodsListView uses the list view it looks up.
		initView();
		initGoodsListView();
		// 注册广播、动作
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("voucher_activation_success");// 激活成功后的通知
		mIntentFilter.addAction("refresh_effective_voucher");// 刷新通知
		mIntentFilter.addAction("btn_select_voucher_submit_true");
		mIntentFilter.addAction("btn_select_voucher_submit_false");
		registerReceiver(mBroadcastReceiver, mIntentFilter);// 注册广播接收器
		// initGoodsListView has already requested page 1 and set lastPageNumber to 1, so this call
		// only sends the close-dialog message.
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");// 第一次加载
	}

	private void initView() {
		// 设置顶部背景灰色
		RelativeLayout rela = (RelativeLayout) findViewById(R.id.head_contentLayout);
		rela.setBackgroundColor(Color.rgb(247, 247, 247));
		LinearLayout lineLayout = (LinearLayout) findViewById(R.id.head_Layout);
		lineLayout.setBackgroundColor(Color.rgb(247, 247, 247));
		// 网络没有时显示
		noContent = (TextView) findViewById(R.id.empty1);
		// 网络不可用显示布局
		noNetWorkLayout = (LinearLayout) findViewById(R.id.empty_layout);
		// Empty-state text with an underlined link-coloured hint; tapping it retries from page 1.
		Spanned html = Html.fromHtml("没有发现任何内容...<br/><font color=\"#5F9BF8\"><u>" + getString(R.string.to_refresh) + "</u></font>");
		// 超链接做符号
		noContent.setText(html);
		noContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageNumber = 1;
				lastPageNumber = 0;
				// Clearing the backing list makes the next result take the first-load branch in
				// initGoodsListView(data), which builds a new adapter.
				mAmVoucherModelList.clear();
				newData.clear();// 清空数据
				if (mAmVoucherAdapter != null) {
					mAmVoucherAdapter.notifyDataSetChanged();// 更新
				}
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
			}
		});

		mVoucherListView = (PullToRefreshListView) findViewById(R.id.voucher_listview);
		noContentLayout = (LinearLayout) findViewById(R.id.no_voucher_layout);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.list_footview, null);
		mFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		mFooterView.setBackgroundColor(Color.rgb(247, 247, 247));// 灰色
		mRefreshtv = (TextView) view.findViewById(R.id.text_view);
		mRefreshtv.setTextColor(Color.rgb(150, 150, 150)); // 灰色
		mRefreshtv.setTextSize(12);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// When the user's district has changed, the paging state and both lists are reset; no new
		// request is started here.
		if (mDistrict != null && !mDistrict.equals(currentUser.getDistrict())) {
			mDistrict = currentUser.getDistrict();
			mTargetId = "";
			mGoodsTimeStep = "";
			mPageNumber = 1;
			lastPageNumber = 0;
			mAmVoucherModelList.clear();
			newData.clear();// 清空数据
			if (mAmVoucherAdapter != null) {
				mAmVoucherAdapter.notifyDataSetChanged();// 更新
			}
		}
		super.onResume();
	}

	// 获取活动列表
	private void initGoodsListView() {
		mPageNumber = 1;
		lastPageNumber = 0;
		isRefresh = true;
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
		// Loads the next page when scrolling stops with the last row visible. Example: first
		// visible 5 and 8 visible give lastItem 13; if the list count is also 13 and 13 > 10, page
		// mPageNumber is requested.
		mVoucherListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				lastItem = firstVisibleItem + visibleItemCount;
				mVoucherListView.setFirstItemIndex(firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem == view.getCount() && lastItem > mGoodsStep) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mVoucherListView.setFirstItemIndex(lastItem);
						isRefresh = false;
						refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
					}
				}

			}
		});
	}

	private void initGoodsListView(final ArrayList<AmVoucherModel> data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					// An empty backing list means this is a first load, so a fresh adapter is
					// created; otherwise the page is appended to the existing adapter.
					if ((mAmVoucherModelList != null) && (mAmVoucherModelList != null && mAmVoucherModelList.size() == 0)) {
						// 网络请求完之后，我们就动态加载数据
						if (data.size() != 0) {
							// Copies the items before newData.clear() below, since data and
							// newData are the same list.
							mAmVoucherModelList.clear();
							for (int i = 0; i < data.size(); i++) {
								mAmVoucherModelList.add(data.get(i));
							}
							mAmVoucherAdapter = new AmVoucherAdapter(mAmVoucherModelList, AboutMeVoucherEffectiveActivity.this, "0", mFlag);
							mVoucherListView.setAdapter(mAmVoucherAdapter);
							noContentLayout.setVisibility(View.GONE);
							mVoucherListView.setVisibility(View.VISIBLE);
							noNetWorkLayout.setVisibility(View.GONE);
							if (mFlag.equals("2")) {
								mSelectVoucherSubmit = (Button) findViewById(R.id.btn_select_voucher_submit);
								// Stays disabled until a "btn_select_voucher_submit_true"
								// broadcast enables it.
								mSelectVoucherSubmit.setEnabled(false);
								mSelectVoucherSubmit.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A negative selection index means nothing is chosen, so
										// the click is ignored.
										if (mAmVoucherAdapter.getSelectVoucherId() >= 0) {
											AmVoucherModel selectVoucherObj = mAmVoucherModelList.get(mAmVoucherAdapter.getSelectVoucherId());
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("voucherObj", selectVoucherObj);
											intent.putExtras(bundle);
											// The chosen voucher goes to the parent activity as
											// "voucherObj" with result code 1, then this screen
											// closes.
											AboutMeVoucherEffectiveActivity.this.getParent().setResult(1, intent);
											AboutMeVoucherEffectiveActivity.this.finish();
										}
									}
								});
								LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_layout);
								linearLayout.setVisibility(View.VISIBLE);
							}
						} else {
							noContentLayout.setVisibility(View.VISIBLE);
							noNetWorkLayout.setVisibility(View.GONE);
							mVoucherListView.setVisibility(View.GONE);
							if (mFlag.equals("2")) {
								LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_layout);
								linearLayout.setVisibility(View.GONE);
							}
						}
						newData.clear();// 清空数据
					} else {
						mVoucherListView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						noNetWorkLayout.setVisibility(View.GONE);
						if (mFlag.equals("2")) {
							mSelectVoucherSubmit = (Button) findViewById(R.id.btn_select_voucher_submit);
							LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_layout);
							linearLayout.setVisibility(View.VISIBLE);
						}
						// After a pull-to-refresh or broadcast refresh, the old items are dropped
						// so page 1 replaces them instead of being appended.
						if (isRefresh) {
							mAmVoucherModelList.clear();
						}
						mVoucherListView.removeFooterView(mFooterView);// 移除旧的底部
						for (int i = 0; i < newData.size(); i++) {// 更新增加的数据
							mAmVoucherModelList.add(newData.get(i));
							mAmVoucherAdapter.notifyDataSetChanged();
						}
						newData.clear();// 清空数据
					}
					if (mVoucherListView == null) {
						mVoucherListView = (PullToRefreshListView) findViewById(R.id.voucher_listview);
					}
					mVoucherListView.removeFooterView(mFooterView);
					// More pages remain, so the page number advances. Example: total 25, 10 per
					// page: after page 1 the size is 10, so the next is 2; after page 2 it is 3;
					// after page 3 the size is 25, so it stays 3 and any further scroll asks for
					// page 3 again, which refreshData ignores.
					if (mGoodsTotal > mAmVoucherModelList.size() && mAmVoucherModelList.size() > 0) {
						mPageNumber++;
						mRefreshtv.setText("正在刷新...");
						mVoucherListView.addFooterView(mFooterView);
					} else {
						mRefreshtv.setText("没有更多了...");
						mVoucherListView.addFooterView(mFooterView);
					}

					// Replaces the listener set in initGoodsListView() with one that has the same
					// load-more logic.
					mVoucherListView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

							lastItem = firstVisibleItem + visibleItemCount;
							mVoucherListView.setFirstItemIndex(firstVisibleItem);
						}

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (lastItem == view.getCount() && lastItem > mGoodsStep) {
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
									mVoucherListView.setFirstItemIndex(lastItem);
									isRefresh = false;
									refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
								}
							}
						}
					});
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);// 关闭窗口
					// Pull-to-refresh is attached only here, so it becomes available after the
					// first response.
					mVoucherListView.setonRefreshListener(ixListener);
				}
			}
		});
	}

	private void refreshData(String id, String timestamp, int pagetLen, String state, int pagetNo, String token) {
		// Repeat requests for the same page are skipped; this is what stops further loading once
		// mPageNumber no longer advances.
		if (lastPageNumber == pagetNo) {
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);// 关闭窗口
		} else {
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);// 显示数据加载窗口
			// The single shared request object is changed in place and then read by the new
			// thread.
			request.setTimestamp(timestamp);
			request.setVstate(state);// 未使用
			request.setPageLen(pagetLen);
			request.setPageNo(pagetNo);
			// The token sent is read from the application's current user.
			String currentToken = JfslApplication.getInstance().getCurrentUser().getToken();
			request.setToken(currentToken);
			request.setId(id);
			// Recorded before the thread starts, so a second call for this page during the fetch
			// is also skipped.
			lastPageNumber = pagetNo;
			threadIsRun = true;
			new Thread(mHttpRunnable).start();
		}
	}

	private int lastItem = 0;// 最后显示的一条目

	private void addData(ArrayList<AmVoucherModel> data) {// 获取更多的数据
		// A null page adds nothing, leaving newData unchanged.
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				newData.add(data.get(i));
			}
		}
	}

	/**
	 * Sent as the request id, and only ever set to an empty string here.
	 */
	private String mTargetId = "";
	private String mFlag = "";// 入口标志

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);// 注销广播
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Activation or refresh notices restart from page 1 unless a fetch is in progress.
			// threadIsRun is set here so a second notice that arrives immediately is dropped.
			if (intent.getAction().equals("voucher_activation_success") || intent.getAction().equals("refresh_effective_voucher")) {
				if (threadIsRun) {
					return;
				}
				threadIsRun = true;// 开始采集
				mPageNumber = 1;
				lastPageNumber = 0;
				newData.clear();// 清空数据
				if (mAmVoucherAdapter != null) {
					mAmVoucherAdapter.notifyDataSetChanged();// 更新
				}
				isRefresh = true;
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mVoucherState, mPageNumber, "");
			} else if (intent.getAction().equals("btn_select_voucher_submit_true")) {
				// mSelectVoucherSubmit is assigned in initGoodsListView(data) only when mFlag is
				// "2".
				mSelectVoucherSubmit.setEnabled(true);
			} else if (intent.getAction().equals("btn_select_voucher_submit_false")) {
				mSelectVoucherSubmit.setEnabled(false);
			}
		}
	}
}
