/*
 * Lets a signed-in user search discount goods by keyword and shows saved search keywords as
 * buttons and recently browsed goods in a grid. The search button, history buttons,
 * pull-to-refresh and the list footer all set fields on the shared request and start mHttpRunnable
 * on a new thread. That runnable fetches a page, replaces or appends newData, and calls
 * initGoodsListView, which posts the list update to mHandler on the main thread. onResume fetches
 * the cart count the same way, and mHandler writes it to the title bar. The browse grid is filled
 * on background threads into list or list2, and handler then binds or refreshes the grid adapter
 * on the main looper.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.BrowseHistoryAdapter;
import com.neusoft.jfsl.adapter.DiscountSearchGoodsAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DiscountList;
import com.neusoft.jfsl.api.request.CartCountRequest;
import com.neusoft.jfsl.api.request.DiscountGoodsRequest;
import com.neusoft.jfsl.api.response.CartCountResponse;
import com.neusoft.jfsl.api.response.DiscountGoodsResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.BrowseHistory;
import com.neusoft.jfsl.data.SearchHistory;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.BrowseHistoryDataControl;
import com.neusoft.jfsl.datacontrol.SearchHistoryDataControl;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.GridViewWithoutScrollBar;
import com.neusoft.jfsl.view.RTPullListView;
import com.neusoft.jfsl.view.SearchHistoryLayout;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint warning is suppressed for the anonymous Handler subclasses below, which keep a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SearchGoodsActivity extends TitleActivity {
	private TitleBarView mTitleBar = null;
	/**
	 * Message codes for mHandler; they share its switch with 5, 6, 8 and 9, so new codes must not
	 * reuse those values.
	 */
	private static final int CART_COUNT_RESPONSE_SUCCESS = 1;
	private static final int CART_COUNT_RESPONSE_FAILED = 2;

	/* 配置图片的方式0,1 */
	public static final String KEY_NO_IMG = "key_no_img";

	// 加载状态
	private ProgressBar moreProgressBar;

	/**
	 * Runs on a worker thread: it asks the server for the cart total using the current user's
	 * token and org type, then reports to mHandler with SUCCESS and the total, or FAILED and a
	 * message.
	 */
	Runnable cartCountRunnable = new Runnable() {

		@Override
		public void run() {
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui = jfslapp.getCurrentUser();
			CartCountRequest mRequest = new CartCountRequest();
			mRequest.setToken(cui.getToken());
			mRequest.setType(JfslApplication.getInstance().getOrgType());
			CartCountResponse mResponse = new CartCountResponse();
			Message message;
			try {
				mResponse = (CartCountResponse) DefaultHttpApiClient
						.getDefaulRestApiClient().execute(mRequest);
				message = Message.obtain();
				if (null == mResponse) {
					message.what = CART_COUNT_RESPONSE_FAILED;
					message.obj = getString(R.string.network_occur_error);
				} else {
					// Code 0 is success; the total goes into obj and is cast to Integer by the
					// handler.
					if (0 == mResponse.getCode()) {
						message.what = CART_COUNT_RESPONSE_SUCCESS;
						message.obj = mResponse.getTotal();
					} else {
						message.what = CART_COUNT_RESPONSE_FAILED;
						message.obj = mResponse.getMsg();
					}
				}
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				// Network failure is reported like a null response, with the generic network error
				// string.
				message = Message.obtain();
				message.what = CART_COUNT_RESPONSE_FAILED;
				message.obj = getString(R.string.network_occur_error);
				mHandler.sendMessage(message);
			}
			// Reached after both the normal and the HttpApiException paths, so any wait dialog is
			// closed once the count has been reported.
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	};

	@Override
	protected void onResume() {
		// A new thread starts on every resume, so the badge is refreshed each time the screen
		// returns to the foreground, for example after leaving the cart screen.
		new Thread(cartCountRunnable).start();
		super.onResume();
	}


	// 搜索条件
	private EditText mSearchContext = null;
	private ImageView mSearch_button = null;

	SearchHistoryDataControl searchHistory = null;

	// 搜索记录列表
	private List<SearchHistory> mSearchList = null;

	// 浏览记录列表
	private List<BrowseHistory> mBrowseList = null;
	private List<BrowseHistory> mTempBrowseList = null;

	// “更多”按钮点击的次数
	private int mClickMoreCount = 0;

	private GridViewWithoutScrollBar gv;
	private BrowseHistoryAdapter adapter;
	private List<Map<String, Object>> list;
	List<Map<String, Object>> list2;

	// 会员
	private User currentUser = null;

	// 上次返回记录的目标ID
	private String mTargetId = "";
	/**
	 * Sent when a load-more request finishes; the handler hides the footer spinner.
	 */
	private final int LOAD_MORE_SUCCESS = 8; // 加载更多， 成功
	private Button mBtnShowMore = null;
	SearchHistoryLayout mSearchHistoryLayout = null;

	// 左侧列表展开则为true，默认为false
	private boolean mIsShowSortListView = false;

	private final int LOAD_NEW_INFO = 9; // 下拉刷新
	/**
	 * Page length passed to refreshData for refresh and load-more requests.
	 */
	private int mGoodsStep = 10;// 商品步长
	private int mPageNumber = 1;

	/**
	 * 1 means the grid tries local image files, 0 means placeholder images only; set by
	 * setNoIMGFlag before initPage reads it.
	 */
	private int mNoIMGFlag = 0;

	/**
	 * Written by downloadImg as a side effect and read immediately afterwards by the grid
	 * builders, so the two calls must stay paired.
	 */
	private String mSavePath = null;

	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * activity, the main thread. Worker threads can therefore use it to reach views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CART_COUNT_RESPONSE_SUCCESS:
				// The cast matches the value stored as obj for CART_COUNT_RESPONSE_SUCCESS in
				// cartCountRunnable.
				Integer count = (Integer) msg.obj;
				Log.i("TAG", "CARTCOUNT " + count);
				mTitleBar.setBuyAmount(count);
				break;
			case CART_COUNT_RESPONSE_FAILED:
				Util.toastMessage(SearchGoodsActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				mGoodsListView.setSelectionfoot();
				break;
			case LOAD_NEW_INFO:
				mGoodsListView.onRefreshComplete();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(SearchGoodsActivity.this, getResources()
						.getString(R.string.data_loading));
				break;// 显示等待框
			case MSG_CLOSE_WAIT_DIALOG: {
				Util.closeDialog();
				break;
			}// 关闭等待框
			}
			super.handleMessage(msg);
		}
	};

	// 保存记录到数据库
	private void saveSearchHistoryData() {

		// The raw, untrimmed box text is stored. Type 0 is saved as "0", the same key that
		// getAllSearch and deleteSearchHistory use, so these entries are the ones shown and
		// cleared. No duplicate check happens here.
		String text = mSearchContext.getText().toString();
		int type = 0;
		int user_id = currentUser.getUserId();
		String district_id = currentUser.getDistrictId();

		SearchHistory sh = new SearchHistory();
		sh.setSearch_text(text);
		sh.setType(String.valueOf(type));
		sh.setUser_id(user_id);
		sh.setDistrict_id(district_id);

		searchHistory.insertSearchHistory(sh);
	}

	// 获取数据库中存储的搜索记录
	private List<SearchHistory> getSearchHistoryDataList() {
		List<SearchHistory> list;
		// Uses a fresh data-control instance instead of the searchHistory field, reading every
		// type "0" entry.
		list = new SearchHistoryDataControl(this).getAllSearch("0");
		return list;
	}

	// 获取数据库中存储的浏览记录
	private List<BrowseHistory> getBrowseHistoryDataList() {
		List<BrowseHistory> list;
		list = new BrowseHistoryDataControl(this).getAllSearch("0");
		return list;
	}

	// 显示搜索记录
	private void displaySearchHistory(List<SearchHistory> list) {
		int count = list.size();
		int paddingLeft = Util.dip2px(this, 10);
		int paddingTop = Util.dip2px(this, 6);
		int paddingRight = Util.dip2px(this, 10);
		int paddingBottom = Util.dip2px(this, 6);

		Button button;

		// create "Empty history" button first
		if (count == 0) {
			mSearchHistoryLayout.setVisibility(View.GONE);
			RelativeLayout no_search_goods = (RelativeLayout) findViewById(R.id.no_search_goods);
			no_search_goods.setVisibility(View.VISIBLE);
		} else {

			// The clear button is added with addView, not addHistoryButton, so it is placed ahead
			// of the keywords whatever the layout's capacity. Clicking it deletes the stored
			// entries and hides the layout, but mSearchList and the buttons stay in memory.
			button = new Button(this);
			button.setText("清空");
			button.setTextColor(Color.BLACK);
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.bg_btn_gray_disabled);
			button.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RelativeLayout no_search_goods = (RelativeLayout) findViewById(R.id.no_search_goods);
					mSearchHistoryLayout.setVisibility(View.GONE);
					no_search_goods.setVisibility(View.VISIBLE);
					searchHistory.deleteSearchHistory("0");
				}
			});
			mSearchHistoryLayout.addView(button);
		}

		// Walks the list from its end, so the last stored keyword comes first: with count 3 the
		// indices are 2, 1, 0. The index is kept as the tag and resolved against mSearchList, the
		// same list onCreate passes in.
		for (int i = 0; i < count; i++) {
			button = new Button(this);
			button.setText(list.get(count - i - 1).getSearch_text());
			button.setBackgroundColor(Color.WHITE);
			button.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			button.setTag(count - i - 1);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setMaxWidth(Util.dip2px(this, 150));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int num = Integer.valueOf(view.getTag().toString());
					mSearchContext.setText(mSearchList.get(num)
							.getSearch_text());
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					// A history click restarts paging at page 1 and searches with the keyword just
					// copied into the box.
					mPageNumber = 1;
					request.setPageNo(mPageNumber);
					new Thread(mHttpRunnable).start();
				}
			});
			if (!mSearchHistoryLayout.addHistoryButton(button))
				break; // quit loop when the layout accepts no more buttons
		}
	}

	private void displayBrowseHistory(List<BrowseHistory> list) {
	}

	/**
	 * Shared by the main thread, which sets paging fields, and mHttpRunnable, which sets token,
	 * key and org id and sends it; unset fields keep values from earlier requests.
	 */
	private DiscountGoodsRequest request = new DiscountGoodsRequest();
	/** 商品上一次刷新的时间戳 */
	private String mGoodsTimeStep = "";
	/** 商品记录总数 */
	private int mGoodsTotal = 0;
	/** 当前受限商品的排序字段 */
	private String mGoodsOrder = "";
	/** 用于存放当前显示的商品信息 */
	private ArrayList<DiscountList> newData = new ArrayList<DiscountList>();

	/* 首次进入Activity标识 */
	private boolean isFirstOncreate = true;

	/**
	 * Looked up and wired once, on the first initGoodsListView run.
	 */
	private RTPullListView mGoodsListView = null;

	/** 更新数据＝true；加载更多＝false */
	private boolean mIsUpdate = true;

	private DiscountSearchGoodsAdapter mAdapter = null;

	private RelativeLayout mFooterView;

	/**
	 * Order matters: the browse list and mTempBrowseList must exist before initPage, gv must be
	 * found before initPage sizes it, and initView must run before the history buttons that read
	 * mSearchContext.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach_goods);
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		searchHistory = new SearchHistoryDataControl(this);

		mBrowseList = getBrowseHistoryDataList();

		mBtnShowMore = (Button) findViewById(R.id.button);

		mSearchHistoryLayout = (SearchHistoryLayout) findViewById(R.id.search_history_layout);
		// 进入查询页面时默认无进度条和搜索列表
		changeViewVISIBLE(0);

		// Shows only the last six browse entries: with 10 entries the sublist is 4 to 10 and the
		// "more" button appears.
		if (mBrowseList.size() > 6) {
			mBtnShowMore.setVisibility(View.VISIBLE);
			mTempBrowseList = mBrowseList.subList(mBrowseList.size() - 6,
					mBrowseList.size());
		} else {
			mBtnShowMore.setVisibility(View.GONE);
			if (mBrowseList.size() != 0) {
				mTempBrowseList = mBrowseList.subList(0, mBrowseList.size());
			}
		}

		// One page of six entries is shown at start.
		mClickMoreCount = 1;

		// 获取用户设置的查看图片的方式
		setNoIMGFlag();

		initView();

		// 有浏览记录，显示热门搜索，为空时显示暂无数据
		gv = (GridViewWithoutScrollBar) findViewById(R.id.gridview);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.no_search_goods2);
		// initPage is skipped for an empty list, because mTempBrowseList is still null then and
		// initPage reads its size.
		if (mBrowseList.size() == 0) {
			gv.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
		} else {
			gv.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			initPage();
		}

		mSearchList = getSearchHistoryDataList();

		displaySearchHistory(mSearchList);
		displayBrowseHistory(mBrowseList);
	}

	@Override
	public void onClickBackButton() {

		super.onClickBackButton();
	}

	/**
	 * Called from worker threads, so all view work is posted to mHandler. The first run finds the
	 * list, adds the footer and hooks up clicks and pull-to-refresh; later runs only update
	 * visibility and data.
	 */
	private void initGoodsListView() {
		mHandler.post(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			public void run() {

				if (mGoodsListView == null) {

					mGoodsListView = ((RTPullListView) findViewById(R.id.lv_goods));
					mGoodsListView
							.setOnItemClickListener(onItemClickListener);

					View view = LayoutInflater.from(SearchGoodsActivity.this)
							.inflate(R.layout.list_footview, null);
					
					mFooterView = (RelativeLayout) view
							.findViewById(R.id.list_footview);
					mGoodsListView.addFooterView(mFooterView);
					mFooterView.setOnClickListener(onAddMoreListener);

					moreProgressBar = (ProgressBar) view
							.findViewById(R.id.footer_progress);

					mGoodsListView.setonRefreshListener(onRefreshListener);
				}

				// 根据总记录数与总的数据条数，判断是否展示“more”
				if (newData == null) {
					mFooterView.setVisibility(View.GONE);;
				} else {
					// The footer shows only when more records exist than are loaded and at least
					// one is loaded: total 25 with 10 loaded shows it; 25 of 25, or 0 loaded,
					// hides it.
					if (mGoodsTotal > newData.size() && newData.size() > 0) {
						mFooterView.setVisibility(View.VISIBLE);
					} else {
						mFooterView.setVisibility(View.GONE);
					}
					mGoodsListView.setVisibility(View.VISIBLE);
					changeViewVISIBLE(1);
					// An empty result hides the list and shows the "no goods" text instead.
					if (newData.size() == 0) {
						RTPullListView lvGoods = (RTPullListView) findViewById(R.id.lv_goods);
						TextView searchNoGoods = (TextView) findViewById(R.id.search_no_goods);
						lvGoods.setVisibility(View.GONE);
						searchNoGoods.setVisibility(View.VISIBLE);
					}else{
						TextView searchNoGoods = (TextView) findViewById(R.id.search_no_goods);
						searchNoGoods.setVisibility(View.GONE);
					}
				}

				// The adapter is created once. Later runs re-read the image preference (default
				// "0") and pass the new data before notifying.
				if (mAdapter == null) {
					mAdapter = new DiscountSearchGoodsAdapter(newData,
							SearchGoodsActivity.this, mGoodsListView);
					mGoodsListView.setAdapter(mAdapter);
					mAdapter.setCurrentUser(currentUser);
					mAdapter.setTitleBarView(mTitleBar);
				} else {
					String iSNoPicState = SharedPreferencesUtil
							.getFromFileByDefault(SearchGoodsActivity.this,
									KEY_NO_IMG, "0");
					mAdapter.setPicState(iSNoPicState);
					mAdapter.setData(newData);
					mAdapter.notifyDataSetChanged();
				}

				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);

			}

		});
	}

	/**
	 * 刷新页面中的数据
	 * 
	 * @param id
	 *            目标元素的ID
	 * @param timestamp
	 *            上一次刷新的时间戳
	 * @param pagetLen
	 *            每页条数
	 * @param order
	 *            排序条件
	 * @param pageNo
	 *            获取那一页数据，第一次1
	 * @param token
	 *            用户token
	 */
	private void refreshData(String id, String timestamp, int pagetLen,
			String order, int pageNo, String token) {
		// Stores all paging inputs on the shared request and sends it from a new thread. The token
		// set here is overwritten in mHttpRunnable with the current user's token.
		request.setTimeStamp(timestamp);
		request.setId(id);
		request.setOrder(order);
		request.setPageLen(pagetLen);
		request.setPageNo(pageNo);
		request.setToken(token);

		new Thread(mHttpRunnable).start();
	}

	Runnable mHttpRunnable = new Runnable() {
		public void run() {
			DiscountGoodsResponse response = null;
			// mIsUpdate is read once, then reset to true, so the next request replaces data unless
			// load-more sets it false again.
			boolean append = !mIsUpdate;
			mIsUpdate = true;

			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setToken(currentUser.getToken());
			// The keyword is read from the search box on this worker thread each time, so refresh
			// and load-more reuse whatever the box holds.
			request.setKey(mSearchContext.getText().toString());
			request.setOrgid(JfslApplication.getInstance().getOrgId());

			try {
				response = (DiscountGoodsResponse) DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			if (response != null && response.getData() != null) {
				// 时间戳有变化时刷新数据
				if (!response.getCurrentDateTime().equals(mGoodsTimeStep)) {
					mGoodsTimeStep = response.getCurrentDateTime();
					mGoodsTotal = response.getTotal();
					// Appending builds a new list, so the list object already handed to the UI is
					// not modified on this worker thread.
					if (append) {
						ArrayList<DiscountList> merged = new ArrayList<DiscountList>(newData);
						merged.addAll(response.getData());
						newData = merged;
					} else {
						newData = response.getData();
					}
					initGoodsListView();
					// A non-zero code with data still updates the list, then shows the server
					// message as a toast.
					if (response.getCode() != 0) {
						final String value = response.getMsg();
						mHandler.post(new Runnable() {
							@SuppressLint("SimpleDateFormat")
							public void run() {
								Util.toastMessage(SearchGoodsActivity.this,
										value, Toast.LENGTH_LONG);
							}
						});
					}
				}
				isFirstOncreate = false;
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);

			} else {
				// The timestamp is cleared so the next response always counts as changed; the
				// empty list makes initGoodsListView show the "no goods" view. The network toast
				// appears only when there is no response at all.
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				newData = new ArrayList<DiscountList>();
				initGoodsListView();
				if (response == null) {
					mHandler.post(new Runnable() {
						@SuppressLint("SimpleDateFormat")
						public void run() {
							Util.toastMessage(
									SearchGoodsActivity.this,
									getResources().getString(
											R.string.network_error_message),
									Toast.LENGTH_LONG);
						}
					});
				}
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
			// Load-more ends with LOAD_MORE_SUCCESS on both paths, so the footer spinner is hidden
			// even when the request failed.
			if (append) {
				mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
			}
		}
	};

	/**
	 * 初始化标题栏与搜索框
	 */
	private void initView() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);

		mSearchContext = (EditText) findViewById(R.id.searchContext);
		mSearch_button = (ImageView) findViewById(R.id.search_button);

		mSearch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored. Otherwise the keyword is saved first,
				// then page 1 is requested.
				if (!mSearchContext.getText().toString().trim().equals("")) {
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					// 保存搜索记录
					saveSearchHistoryData();
					mPageNumber = 1;
					request.setPageNo(mPageNumber);
					new Thread(mHttpRunnable).start();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 加载更多
	View.OnClickListener onAddMoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			// mIsUpdate is set false before the posted runnable starts the request, so
			// mHttpRunnable appends. The page number is raised on the main thread: after page 1,
			// the next request asks for page 2.
			moreProgressBar.setVisibility(View.VISIBLE);
			mIsUpdate = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPageNumber++;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mGoodsOrder, mPageNumber, currentUser.getToken());
				}
			});
		}
	};

	/** 下拉刷新 */
	RTPullListView.OnRefreshListener onRefreshListener = new RTPullListView.OnRefreshListener() {
		public void onRefresh() {
			// Refresh replaces data from page 1. LOAD_NEW_INFO is sent right after the thread
			// starts, so the pull indicator closes before the response arrives.
			mIsUpdate = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPageNumber = 1;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mGoodsOrder, mPageNumber, currentUser.getToken());
					mFooterView.setVisibility(View.GONE);
					mHandler.sendEmptyMessage(LOAD_NEW_INFO);
				}
			});

		}
	};

	// 处理搜索结果的点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// If an lv_sort list exists and is visible, item clicks are ignored.
			ListView sortListView = (ListView) findViewById(R.id.lv_sort);
			if (sortListView != null
					&& sortListView.getVisibility() == View.VISIBLE) {
				// 左侧展开，则不能点击内容区域
			} else {
				Intent intent = new Intent();
				intent.setClass(SearchGoodsActivity.this,
						DiscountDetailActivity.class);
				Bundle bundle = new Bundle();
				String tatgetId = newData.get(position - 1).getId(); // header占用了一个句柄
				bundle.putString("ID", tatgetId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClickSlideButton() {
		super.onClickSlideButton();
	}

	@Override
	public void onClickCartButton() {
		Intent intent = new Intent();
		intent.setClass(this, DiscountCartListActivity.class);
		startActivity(intent);
	}

	/**
	 * Each "more" click widens the grid by six entries from the list's end. With 15 entries it
	 * shows 6; one click raises the count to 2 and, because 15 > 12, shows the last 12; a second
	 * click finds 15 ≤ 18, shows all 15 and hides the button.
	 */
	private void initPage() {

		mBtnShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 大于当前页面显示的值时，可以添加
				if (mBrowseList.size() > mClickMoreCount * 6) {
					mClickMoreCount++;
					// 若总量还大于更多后的条数，继续显示“更多”
					if (mBrowseList.size() > mClickMoreCount * 6) {
						mBtnShowMore.setVisibility(View.VISIBLE);

						mTempBrowseList = mBrowseList.subList(mBrowseList
								.size() - mClickMoreCount * 6,
								mBrowseList.size());
					} else {// 总量小于更多后的条数，显示全部历史浏览，并隐藏“更多”
						mTempBrowseList = mBrowseList.subList(0,
								mBrowseList.size());
						mBtnShowMore.setVisibility(View.GONE);
					}
				}

				new Thread(new Runnable() {
					public void run() {
						Bundle b = new Bundle();
						try {
							int count = mTempBrowseList.size();
							Map<String, Object> map;
							list2 = new ArrayList<Map<String, Object>>();
							// Builds rows newest first. "flag" 1 means "image" is a local file
							// path; flag 0 means it is a resource id for the placeholder.
							for (int i = 0; i < count; i++) {
								map = new HashMap<String, Object>();

								if (mNoIMGFlag == 0) {
									map.put("image", R.id.no_data_image);
									map.put("flag", 0);
								} else {
									boolean isSucessful = downloadImg(mTempBrowseList
											.get(count - i - 1).getImg_url());
									if (isSucessful) {
										map.put("image", mSavePath);
										map.put("flag", 1);
									} else {
										map.put("image", R.id.no_data_image);
										map.put("flag", 0);
									}
								}

								map.put("text", mTempBrowseList.get(count - i
										- 1).getPrice());
								list2.add(map);
							}

							b.putBoolean("update", true);

						} catch (Exception e) {

						} finally {
							// The message is sent even after an exception; its bundle then lacks
							// "update", so handler does nothing.
							Message msg = handler.obtainMessage();
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		});

		list = new ArrayList<Map<String, Object>>();

		ViewGroup.LayoutParams params = gv.getLayoutParams();

		// 网格中每一项的点击
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(SearchGoodsActivity.this,
						DiscountDetailActivity.class);
				Bundle bundle = new Bundle();
				int count = mTempBrowseList.size();
				String tatgetId = String.valueOf(mTempBrowseList.get(
						count - position - 1).getTarget_id());
				bundle.putString("ID", tatgetId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 得到GridView的行数
		int gvline = (mTempBrowseList.size() + 2) / 3;
		int gridHeight = gv.getLayoutParams().height;
		int h = gridHeight * gvline;
		params.height = h;

		gv.setLayoutParams(params);

		// 最初，进入Activity的时候显示
		new Thread(new Runnable() {
			public void run() {
				Bundle b = new Bundle();
				try {
					int count = mTempBrowseList.size();
					Map<String, Object> map;
					for (int i = 0; i < count; i++) {
						map = new HashMap<String, Object>();

						if (mNoIMGFlag == 0) {
							map.put("image", R.id.no_data_image);
							map.put("flag", 0);
						} else {
							boolean isSucessful = downloadImg(mTempBrowseList
									.get(count - i - 1).getImg_url());
							if (isSucessful) {
								map.put("image", mSavePath);
								map.put("flag", 1);
							} else {
								map.put("image", R.id.no_data_image);
								map.put("flag", 0);
							}
						}

						map.put("text", mTempBrowseList.get(count - i - 1)
								.getPrice());
						list.add(map);
					}

					b.putBoolean("bindGrid", true);

				} catch (Exception e) {
				} finally {
					Message msg = handler.obtainMessage();
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void bindGrid() {
		// Creates the grid adapter over list; runs on the main looper after the first builder
		// thread finishes.
		adapter = new BrowseHistoryAdapter(this, list);
		gv.setAdapter(adapter);
	}

	private void update() {
		gv.getLayoutParams();
		// Swaps in list2, built by the latest "more" click, and redraws the grid.
		adapter.setData(list2);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Bound explicitly to the main looper and dispatched by bundle key; exceptions from binding
	 * are caught and dropped here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.getData().containsKey("bindGrid")) {
					bindGrid();
				} else if (msg.getData().containsKey("update")) {
					update();
				}
			} catch (Exception e) {

			}

		}

	};

	/**
	 * 根据wifi状态与用户设置决定是否显示图片，wifi下总是显示
	 */
	private void setNoIMGFlag() {
		// On Wi-Fi images are always tried. Otherwise a stored "1" selects placeholders, and any
		// other value, including no value, allows images.
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(),
				KEY_NO_IMG);
		boolean wifiControl = Util.isWifiConnected(this);
		if (wifiControl) {
			mNoIMGFlag = 1;
		} else {
			if ("1".equals(temp)) {
				// 不显示图片
				mNoIMGFlag = 0;
			} else {
				// 显示图片
				mNoIMGFlag = 1;
			}
		}

	}

	/**
	 * 检查图片是否已保存在本地，并记下本地保存路径
	 * 
	 * @param urlpath
	 */
	private boolean downloadImg(String urlpath) {

		boolean isLoad = false;

		int suffixPos = urlpath.lastIndexOf("/");
		if (suffixPos < 0) {
			isLoad = false;
		} else {
			String suffix = urlpath.substring(suffixPos + 1);
			mSavePath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix;
			File file = new File(mSavePath);
			if (file.exists()) {
				isLoad = true;
			} else {
				isLoad = false;
			}
		}
		return isLoad;
	}

	/**
	 * 切换搜索结果列表与搜索记录区域的显示，1表示显示搜索结果列表
	 * */
	private void changeViewVISIBLE(int flag) {
		// Flag 1 hides the rl_title2 area and shows the goods list; any other value does the
		// reverse.
		LinearLayout ll = (LinearLayout) findViewById(R.id.rl_title2);
		RTPullListView lvGoods = (RTPullListView) findViewById(R.id.lv_goods);
		if (flag == 1) {
			ll.setVisibility(View.GONE);
			lvGoods.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.VISIBLE);
			lvGoods.setVisibility(View.GONE);
		}
	}

}
