/*
 * Runs the group-buy goods search screen. On start it shows the user's saved search history as
 * buttons and the most recent browse history as an image grid. A search switches to a paged
 * pull-to-refresh list of server results. Every query goes through the one shared
 * CollectiveShoppingRequest: startSearch, refreshData or the list listeners set paging and state
 * on it, then start mHttpRunnable on a new thread. That thread hands results to the main thread
 * through mHandler, where initGoodsListView rebinds the list. Grid cells are built on worker
 * threads and delivered to the main-looper handler, keyed by the bundle flags "bindGrid" or
 * "update".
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.BrowseHistoryAdapter;
import com.neusoft.jfsl.adapter.CollectiveSearchGoodsAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CollectiveShopping;
import com.neusoft.jfsl.api.request.CollectiveShoppingRequest;
import com.neusoft.jfsl.api.response.CollectiveShoppingResponse;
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
import com.neusoft.jfsl.view.SearchHistoryLayout;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组队购物搜索商品Activity
 */
@SuppressLint("HandlerLeak")
public class CollSearchGoodsActivity extends TitleActivity {

	/**
	 * Grid adapter, created in bindGrid over list and later fed list2 by update.
	 */
	private BrowseHistoryAdapter adapter;
	private GridViewWithoutScrollBar gv;
	/**
	 * Cell maps for the first grid fill, with keys "image", "flag" and "text"; list2 is rebuilt
	 * from scratch on each show-more click.
	 */
	private List<Map<String, Object>> list;
	List<Map<String, Object>> list2;
	private RelativeLayout mFooterView;
	private ProgressBar moreProgressBar;
	private TitleBarView mTitleBar = null;
	private EditText mSearchContext = null;
	private ImageView mSearch_button = null;
	private Button mAddMore = null;// 加载更多
	SearchHistoryDataControl searchHistory = null;
	// 搜索历史
	private List<SearchHistory> mSearchList = null;
	/**
	 * Full browse history as returned by the data control; mTempBrowseList is a tail view of it
	 * holding the last 6 * mClickMoreCount entries, and stays null when the history is empty.
	 */
	private List<BrowseHistory> mBrowseList = null; // 浏览历史
	private List<BrowseHistory> mTempBrowseList = null; // 临时浏览历史，每次显示的剪辑
	/**
	 * Number of six-entry pages of browse history currently shown.
	 */
	private int mClickMoreCount = 0; // 加载更多的次数
	private String mTargetId = "";
	private final int LOAD_MORE_SUCCESS = 0x08;
	/**
	 * When true, a response is applied even if its timestamp equals the saved one;
	 * initGoodsListView clears it after each rebind.
	 */
	private boolean isTabChange = false;
	private int mheight = 0;
	public static final String KEY_NO_IMG = "key_no_img";
	private Button mBtnShowMore = null;
	SearchHistoryLayout mSearchHistoryLayout = null;
	/**
	 * State sent by pull-to-refresh and load-more requests.
	 */
	private String mCollState = "all";
	private boolean mIsShowSortListView = false;
	private final int LOAD_NEW_INFO = 9;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	/**
	 * Used for every response with a non-zero code; the server message is shown as a toast.
	 */
	private final int TOKEN_IS_INVALID = -1;
	private User currentUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collective_seach_goods);
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		searchHistory = new SearchHistoryDataControl(this);
		mBrowseList = getBrowseHistoryDataList();

		mBtnShowMore = (Button) findViewById(R.id.button);
		mSearchHistoryLayout = (SearchHistoryLayout) findViewById(R.id.search_history_layout);

		/***************** 组团购物搜索 ******************************/
		changeViewVISIBLE(0);
		// Example: 14 entries gives entries 8..13 (the last six) and a visible show-more button; 4
		// entries gives all four and a hidden button; 0 entries leaves mTempBrowseList null.
		if (mBrowseList.size() > 6) {
			mTempBrowseList = mBrowseList.subList(mBrowseList.size() - 6,
					mBrowseList.size());
			mBtnShowMore.setVisibility(View.VISIBLE);
		} else {
			mBtnShowMore.setVisibility(View.GONE);
			if (mBrowseList.size() != 0) {
				mTempBrowseList = mBrowseList.subList(0, mBrowseList.size());
			}
		}

		// One page of six is shown now, so the first show-more click compares the size against 12.
		mClickMoreCount = 1;
		// 设置是否显示图片的状态
		setNoIMGFlag();

		// setNoIMGFlag must already have run, because the worker threads started by initPage read
		// mNoIMGFlag.
		initView();
		gv = (GridViewWithoutScrollBar) this.findViewById(R.id.gridview);
		// 浏览历史没有的时候
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.no_search_goods2);
		// initPage is reached only when history exists, since it reads mTempBrowseList.size() and
		// mTempBrowseList is null for an empty history.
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

		initView();

	}

	@Override
	public void onClickBackButton() {
		super.onClickBackButton();
	}

	/**
	 * 搜索,取服务器数据
	 */
	CollectiveShoppingRequest request = new CollectiveShoppingRequest();

	/**
	 * Copies the paging arguments onto the shared request and starts mHttpRunnable; the token sent
	 * is read from the application's current user, and the search key is filled in later by the
	 * runnable.
	 */
	private void refreshData(String id, String timestamp, int pagetLen,
			String state, int pagetNo, String token) {

		request.setTimestamp(timestamp);
		request.setState(state);
		request.setPageLen(pagetLen);
		request.setPageNo(pagetNo);
		String userToken = JfslApplication.getInstance().getCurrentUser()
				.getToken();
		request.setToken(userToken);
		request.setId(id);
		// 开启线程请求数据
		new Thread(mHttpRunnable).start();
	}

	/**
	 * A new search always starts at page 1 with state "all" and mGoodsStep items; the id and
	 * timestamp keep whatever the request last held.
	 */
	private void startSearch() {
		mPageNumber = 1;
		request.setState("all");
		request.setPageNo(mPageNumber);
		request.setPageLen(mGoodsStep);
		new Thread(mHttpRunnable).start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so posted runnables and messages
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOKEN_IS_INVALID:
				Util.closeDialog();
				Util.toastMessage(CollSearchGoodsActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(CollSearchGoodsActivity.this,
						getResources().getString(R.string.data_loading));
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on a background thread; the caller must set mIsUpdate before starting it, because run
	 * reads that flag to choose between append and replace.
	 */
	Runnable mHttpRunnable = new Runnable() {
		@Override
		public void run() {

			// A load more appends its page; every other request replaces the list.
			final boolean append = !mIsUpdate;
			// Reset so the next request replaces the list unless a load more clears the flag
			// again.
			mIsUpdate = true;
			CollectiveShoppingResponse response = null;
			String userToken = JfslApplication.getInstance().getCurrentUser()
					.getToken();
			request.setToken(userToken);

			// The key is the current text of the search box; page, length and state come from
			// the caller.
			request.setKey(mSearchContext.getText().toString());

			// 数据访问
			try {
				// On HttpApiException the response stays null and control falls into the
				// network-error branch below.
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}

			Message msg = null;
			if (response != null && response.getData() != null) {
				msg = Message.obtain();

				if (response.getCode() == 0) {
					// A response is applied only when its timestamp differs from the last one
					// saved or a tab change is pending; a repeat of the same timestamp keeps the
					// list but still ends the progress indicators.
					if (!response.getCurrentTimestamp().equals(mGoodsTimeStep)
							|| isTabChange) {
						msg.what = INIT_GOODS_LIST_VIEW;
						// 保存请求时间戳
						mGoodsTimeStep = response.getCurrentTimestamp();
						// 保存请求商品总数
						mGoodsTotal = response.getTotal();
						final ArrayList<CollectiveShopping> data = response.getData();
						// Posted before the runnable that initGoodsListView posts, so on the same
						// looper newData is updated before the list is rebound. Example: page 1
						// holds 10 items and a load more returns 10, giving 20 merged.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (append && newData != null) {
									ArrayList<CollectiveShopping> merged = new ArrayList<CollectiveShopping>(newData);
									merged.addAll(data);
									newData = merged;
								} else {
									newData = data;
								}
							}
						});
						response.getData();
						// 初始化列表
						initGoodsListView();
						isFirstOncreate = false;
						// 关闭等待提示框
						mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
					} else {
						// A repeat timestamp rebinds the existing newData, which still stops the
						// refresh and load-more spinners.
						initGoodsListView();
					}
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}
			} else {
				// Clearing the saved timestamp makes the next successful response count as new; a
				// total of 0 disables load more, while newData keeps its previous contents.
				msg = Message.obtain();
				msg.what = INIT_GOODS_LIST_VIEW;
				mGoodsTimeStep = "";
				mGoodsTotal = 0;

				ArrayList<CollectiveShopping> data = new ArrayList<CollectiveShopping>();
				msg.obj = data;
				mHandler.post(new Runnable() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void run() {
						Util.toastMessage(CollSearchGoodsActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_SHORT);
					}
				});

				// 初始化列表
				initGoodsListView();
				isFirstOncreate = true;
				// 关闭等待提示框
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}

		}
	};

	// 加载更多
	View.OnClickListener onAddMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moreProgressBar.setVisibility(View.VISIBLE);
			// Clearing mIsUpdate makes mHttpRunnable append the next page instead of replacing the
			// list.
			mIsUpdate = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 请求下一页商品数据
					mPageNumber++;
					// This path sends mGoodsOrder as the state, where the list listener sends
					// mCollState.
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mGoodsOrder, mPageNumber, currentUser.getToken());

					mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
				}
			});
		}
	};

	// 点击商品进入详情
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollSearchGoodsActivity.this,
					CollectiveShopDetailActivity.class);
			Bundle bundle = new Bundle();
			Log.i("TAG", "arg2    " + arg2 + "newData   " + newData.size());
			// 列表带有头部视图，位置需减一
			CollectiveShopping csm = newData.get(arg2 - 1);
			bundle.putString("targetId", csm.getId());
			bundle.putString("count", csm.getCount());
			bundle.putString("end", csm.getEnd());
			bundle.putString("now", csm.getNow());
			bundle.putString("percent", csm.getPercent());
			bundle.putString("picPathNet", csm.getPicUrl());
			bundle.putString("price", csm.getPrice());
			bundle.putString("state", csm.getState());
			intent.putExtras(bundle);
			// The detail screen receives the item's fields as string extras under fixed keys.
			startActivityForResult(intent, 0);
		}
	};

	private final int INIT_GOODS_LIST_VIEW = 4;
	private XListView mCollListView = null;
	/**
	 * One-based page counter: startSearch and onRefresh reset it to 1, and each load more adds
	 * one.
	 */
	private int mPageNumber = 1;

	private int mGoodsStep = 10;
	/**
	 * Items shown in the result list; it is reassigned or merged only inside runnables posted to
	 * mHandler.
	 */
	private ArrayList<CollectiveShopping> newData = new ArrayList<CollectiveShopping>();
	/**
	 * Last server timestamp, compared against each response and sent back as the request
	 * timestamp.
	 */
	private String mGoodsTimeStep = "";
	private int mGoodsTotal = 0;
	private String mGoodsOrder = "";
	private boolean mIsUpdate = true;
	private boolean isFirstOncreate = true;

	private CollectiveSearchGoodsAdapter mAdapter = null;

	// 刷新数据
	private void initGoodsListView() {
		mHandler.post(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// Looked up once, and the listeners are bound only on the first rebind.
				if (mCollListView == null) {
					mCollListView = (XListView) findViewById(R.id.coll_listview);
					// 设置刷新监听
					mCollListView.setXListViewListener(ixListener);
					mCollListView.setOnItemClickListener(onItemClickListener);
				}

				// 设置加载更多
				if (newData == null) {
					mCollListView.setPullLoadEnable(false);
				} else {
					// 超过一页的时候允许加载更多
					if (mGoodsTotal > newData.size() && newData.size() > 0) {
						mCollListView.setPullLoadEnable(true);
					} else {
						mCollListView.setPullLoadEnable(false);
					}
					//切换到收藏商品
					changeViewVISIBLE(1);
					// An empty result hides the list and shows the no-goods text; otherwise only
					// the text is hidden, because changeViewVISIBLE(1) has already shown the list.
					if (newData.size() == 0) {
						XListView mCollListView = (XListView) findViewById(R.id.coll_listview);
						TextView tv = (TextView) findViewById(R.id.search_no_goods);
						mCollListView.setVisibility(View.GONE);
						tv.setVisibility(View.VISIBLE);
					} else {
						TextView tv = (TextView) findViewById(R.id.search_no_goods);
						tv.setVisibility(View.GONE);
					}
				}

				mCollListView.setFooterLoadOnPull(false);

				// 通知停止刷新
				mCollListView.stopRefresh();
				// 设置刷新时间
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				Date date = new Date();
				df.format(date);
				// Refresh time is shown as hours and minutes, for example "14:05".
				mCollListView.setRefreshTime(df.format(date));

				// 通知停止加载更多
				mCollListView.stopLoadMore();
				
				// The first rebind creates the adapter over newData; later rebinds pass the
				// current newData and re-read the no-image preference before notifying.
				if (mAdapter == null) {
					mAdapter = new CollectiveSearchGoodsAdapter(newData,
							CollSearchGoodsActivity.this, mCollListView);
					mCollListView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(newData);

					// 设置是否显示图片
					String mISNoPicState = SharedPreferencesUtil.getFromFile(
							CollSearchGoodsActivity.this, KEY_NO_IMG);
					mAdapter.setIsNOPicState(mISNoPicState);

					mAdapter.notifyDataSetChanged();
				}
				isTabChange = false;
				// 关闭等待提示框
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
		});

	}

	private void initView() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);

		mSearchContext = (EditText) findViewById(R.id.searchContext);
		mSearch_button = (ImageView) findViewById(R.id.search_button);
		mSearch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored; the query is stored in search history
				// before the request thread starts.
				if (!mSearchContext.getText().toString().trim().equals("")) {
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					// 保存输入信息
					saveSearchHistoryData();
					// 开启线程请求数据
					startSearch();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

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

	private void initPage() {
		// 加载更多
		mBtnShowMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example with 14 entries: the first click raises the count to 2, and since 14 >
				// 12 the last 12 are shown and the button stays; the second click raises it to 3,
				// and since 14 is not above 18 all 14 are shown and the button hides. Clicks past
				// the end skip this block but still rebuild the grid.
				if (mBrowseList.size() > mClickMoreCount * 6) {
					mClickMoreCount++;

					if (mBrowseList.size() > mClickMoreCount * 6) {
						mBtnShowMore.setVisibility(View.VISIBLE);
						// 根据点击加载的次数截取
						mTempBrowseList = mBrowseList
								.subList(mBrowseList.size() - mClickMoreCount
										* 6, mBrowseList.size());
					} else {
						mTempBrowseList = mBrowseList.subList(0,
								mBrowseList.size());
						mBtnShowMore.setVisibility(View.GONE);
					}

				}
				// Rebuilds list2 newest first (index count - i - 1) and posts an "update" message
				// to the main-looper handler.
				new Thread(new Runnable() {
					public void run() {
						Message msg = null;
						Bundle b = new Bundle();
						try {
							int count = mTempBrowseList.size();
							list2 = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < count; i++) {

								Map<String, Object> map = new HashMap<String, Object>();
								// With mNoIMGFlag 0 each cell gets the placeholder id and flag 0;
								// otherwise the cell uses the cached file path when downloadImg
								// finds the file.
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
										map.put("flag", R.id.no_data_image);
										map.put("flag", 0);
									}
								}

								map.put("text", mTempBrowseList
										.get(count - i - 1).getPrice());
								list2.add(map);
							}

							// The flag is set only when the loop finishes; after an exception the
							// bundle is empty and the handler does nothing.
							b.putBoolean("update", true);

						} catch (Exception e) {
						} finally {
							// Sent from finally, so a message is posted even on failure.
							msg = handler.obtainMessage();
							msg.setData(b);
							handler.sendMessage(msg);
						}

					}
				}).start();
			}
		});

		list = new ArrayList<Map<String, Object>>();

		ViewGroup.LayoutParams params = gv.getLayoutParams();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(CollSearchGoodsActivity.this,
						CollectiveShopDetailActivity.class);
				Bundle bundle = new Bundle();
				// Grid position 0 holds the last element of mTempBrowseList, matching the reversed
				// build order.
				int count = mTempBrowseList.size();
				bundle.putString("targetId", String
						.valueOf(mTempBrowseList.get(count - (arg2) - 1)
								.getTarget_id()));

				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		// Three columns per row, rounded up; for example 7 entries give 3 rows, and the current
		// layout height is taken as one row's height.
		int gvline = (mTempBrowseList.size() + 2) / 3;
		int h = gv.getLayoutParams().height * gvline;
		params.height = h;
		gv.setLayoutParams(params);

		// First fill of list; the "bindGrid" message creates the adapter only after every cell is
		// built.
		new Thread(new Runnable() {
			public void run() {

				Message msg = null;
				Bundle b = new Bundle();
				try {
					int count = mTempBrowseList.size();
					for (int i = 0; i < count; i++) {

						Map<String, Object> map = new HashMap<String, Object>();
						if (mNoIMGFlag == 0) {

							// 流量模式
							map.put("image", R.id.no_data_image);
							map.put("flag", 0);
						} else {
							// 取本地缓存图片
							boolean isSucessful = downloadImg(mTempBrowseList
									.get(count - i - 1).getImg_url());

							if (isSucessful) {
								map.put("image", mSavePath);
								map.put("flag", 1);
							} else {
								map.put("flag", R.id.no_data_image);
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
					msg = handler.obtainMessage();
					msg.setData(b);
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * 绑定表格
	 */
	private void bindGrid() {
		adapter = new BrowseHistoryAdapter(this, list);
		gv.setAdapter(adapter);
	}

	/**
	 * 更新数据
	 */
	private void update() {

		gv.getLayoutParams();
		adapter.setData(list2);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Bound to the main looper, so bindGrid and update touch views on the UI thread; any exception
	 * they throw is dropped.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			try {
				Bundle b = msg.getData();
				if (b.containsKey("bindGrid")) {
					bindGrid();

				} else if (b.containsKey("update")) {
					update();
				}

			} catch (Exception e) {

			}

		}
	};

	// 刷新监听
	XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh replaces the list and starts again from page 1.
			mIsUpdate = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPageNumber = 1;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mCollState, mPageNumber, "");
				}
			});
		}

		@Override
		public void onLoadMore() {
			// Load more appends: clearing mIsUpdate before the posted runnable starts the thread
			// makes mHttpRunnable merge the new page.
			mIsUpdate = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 请求下一页商品数据
					mPageNumber++;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,
							mPageNumber, "");
				}
			});
		}
	};

	/**
	 * Stored with type "1", the same type that getSearchHistoryDataList reads and the clear button
	 * deletes.
	 */
	private void saveSearchHistoryData() {
		String text = mSearchContext.getText().toString();
		int type = 1;
		int user_id = currentUser.getUserId();
		String district_id = currentUser.getDistrictId();

		SearchHistory sh = new SearchHistory();
		sh.setSearch_text(text);
		sh.setType(String.valueOf(type));
		sh.setUser_id(user_id);
		sh.setDistrict_id(district_id);

		searchHistory.insertSearchHistory(sh);
	}

	private List<SearchHistory> getSearchHistoryDataList() {
		String type = "1";

		List<SearchHistory> list = new SearchHistoryDataControl(this)
				.getAllSearch(type);

		return list;
	}

	/**
	 * 取浏览历史记录
	 */

	private List<BrowseHistory> getBrowseHistoryDataList() {
		String type = "1";

		List<BrowseHistory> list = new BrowseHistoryDataControl(this)
				.getAllSearch(type);

		return list;
	}

	private void displaySearchHistory(List<SearchHistory> list) {

		int count = list.size();
		int paddingLeft = Util.dip2px(this, 10);
		int paddingTop = Util.dip2px(this, 6);
		int paddingRight = Util.dip2px(this, 10);
		int paddingBottom = Util.dip2px(this, 6);
		// With no history the button layout is hidden and the empty view is shown.
		if (count == 0) {
			mSearchHistoryLayout.setVisibility(RelativeLayout.GONE);

			RelativeLayout no_search_goods = (RelativeLayout) findViewById(R.id.no_search_goods);
			no_search_goods.setVisibility(View.VISIBLE);
		} else {

			// Added before the history buttons; it deletes all type "1" history and hides the
			// layout at once.
			final Button button2 = new Button(this);
			button2.setText("清空");
			button2.setTextColor(Color.BLACK);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.bg_btn_gray_disabled);
			button2.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout no_search_goods = (RelativeLayout) findViewById(R.id.no_search_goods);
					mSearchHistoryLayout.setVisibility(RelativeLayout.GONE);
					no_search_goods.setVisibility(RelativeLayout.VISIBLE);
					searchHistory.deleteSearchHistory("1");
				}
			});
			mSearchHistoryLayout.addView(button2);

		}

		// Newest first: i = 0 takes the last element, and the tag keeps the original index for the
		// click lookup.
		for (int i = 0; i < count; i++) {
			Button button = new Button(this);
			button.setText(list.get(count - i - 1).getSearch_text());
			button.setBackgroundColor(Color.WHITE);
			button.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			button.setTag(count - i - 1);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setMaxWidth(Util.dip2px(this, 150));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View item) {

					// The tag indexes mSearchList, which is the same list passed to this method
					// from onCreate.
					int num = Integer.valueOf(item.getTag().toString());
					mSearchContext.setText(mSearchList.get(num)
							.getSearch_text());
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					// 开启线程请求数据
					startSearch();

				}
			});

			// Adding stops at the first button the layout refuses.
			if (!mSearchHistoryLayout.addHistoryButton(button)) {
				break;
			}
		}
	}

	private void displayBrowseHistory(List<BrowseHistory> list) {

	}

	private int mNoIMGFlag = 0;
	private String mSavePath = null;

	/**
	 * 设置是否显示图片的标记
	 */

	private void setNoIMGFlag() {
		// On WiFi images are always shown; otherwise they are hidden only when the stored
		// preference equals "1".
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(),
				KEY_NO_IMG);
		boolean wifiControl = Util.isWifiConnected(this);
		if (wifiControl) {
			// 当前有WIFI连接
			mNoIMGFlag = 1;
		} else {

			// 关闭了Wifi连接的时候
			if ("1".equals(temp)) {
				// 设置里选择了无图的时候
				mNoIMGFlag = 0;
			} else {
				// 设置里选择了有图的时候
				mNoIMGFlag = 1;
			}
		}
	}

	/**
	 * Does no network work: it checks whether a file named by the URL's last path segment exists
	 * in the local discount folder. As a side effect it sets mSavePath, which callers read right
	 * after. Example: "img/p1.jpg" checks the folder path plus "p1.jpg".
	 */
	private boolean downloadImg(String urlpath) {

		boolean result = false;
		int suffixPos = urlpath.lastIndexOf("/");
		// A URL without "/" returns false and leaves mSavePath as it was.
		if (suffixPos < 0) {
			return result;
		}

		String suffix = urlpath.substring(suffixPos + 1);

		mSavePath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix;
		File file = new File(mSavePath);
		
		// 图片是否已经存在
		result = file.exists() ? true : false;
		return result;
	}

	/**
	 * 改变视图显示
	 * @param flag 0-浏览历史,1-收藏商品
	 */
	private void changeViewVISIBLE(int flag){
		// Flag 1 hides the history block and shows the result list; any other value does the
		// opposite.
		LinearLayout ll = (LinearLayout) findViewById(R.id.rl_title2);
		XListView mCollListView = (XListView) findViewById(R.id.coll_listview);
		if(flag == 1){
			ll.setVisibility(View.GONE);
			mCollListView.setVisibility(View.VISIBLE);			
		}else {
			ll.setVisibility(View.VISIBLE);
			mCollListView.setVisibility(View.GONE);	
		}
	}
}
