/*
 * Shows a paged, pull-to-refresh list of service phone entries fetched from a remote API, which
 * can be filtered by category and sorted, with a local store used as a fallback. Worker threads
 * build list requests from the current user's token, pageNo, pageLen, mCurrentCategoryId and
 * mCurrentSortType, then post results to mHandler, which updates every view. When setLocalFlg is
 * set, a successful load overwrites the local store through ServicePhoneControl and reads it back
 * into mSerPhoneMsg, and the adapter is fed from both lists. Tapping an entry opens a detail
 * screen, and the call count it returns is added to that row, both lists and the store.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ServicePhoneAdapter;
import com.neusoft.jfsl.adapter.ServicePhoneCategoryListAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.SerPhoneCategoryInfo;
import com.neusoft.jfsl.api.model.ServicePhoneModel;
import com.neusoft.jfsl.api.request.SerPhoneTelCategoryListRequest;
import com.neusoft.jfsl.api.request.SerPhoneTelListRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCategoryListResponse;
import com.neusoft.jfsl.api.response.SerPhoneTelListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ServicePhoneMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ServicePhoneControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RTPullListView;
import com.neusoft.jfsl.view.RTPullListView.OnRefreshListener;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener for the category dropdown only, since initView registers this
 * activity on mCategoryListView; the phone list uses the separate onItemClickListener field.
 */
public class ServicePhoneActivity extends TitleActivity implements
		OnItemClickListener {

	private TitleBarView mServicePhoneTitleBar = null;

	private ListView mCategoryListView = null;

	private RelativeLayout mCategoryLayout = null;

	private RelativeLayout mDefaultLayout = null;

	private TextView mCategoryName = null;

	private ImageView mCategoryArrow = null;

	private TextView mPhoneSort = null;

	private RTPullListView mServicePhoneListView = null;

	private RelativeLayout mFooterView = null;

	private RelativeLayout mListViewStrip = null;

	/**
	 * Shown instead of the phone list when a load or the local store yields no entries.
	 */
	private LinearLayout mEmptyLayout = null;
	/**
	 * Spinner inside the footer row, visible only while a load-more request is running.
	 */
	private ProgressBar moreProgressBar;

	private ServicePhoneCategoryListAdapter mCategoryAdapter = null;

	private ServicePhoneAdapter mSerPhoneAdapter = null;

	/**
	 * Message codes for mHandler, posted by the worker threads so view updates happen on the
	 * handler's thread.
	 */
	private static final int REQUEST_SUCCESS = 0;
	private static final int REQUEST_FAILED = 1;
	private static final int LOAD_MORE = 2;
	private static final int DISMISS_PROGRESS = 3;
	private static final int SHOW_PROGRESS = 4;
	private static final int CATEGORY_REQUEST_FAILED = 5;
	private static final int CATEGORY_REQUEST_SUCCESS = 6;
	private static final int LOAD_MORE_REQUEST_FAILED = 7;

	private TextView mPhoneCallCount;

	/**
	 * Models from the server; item clicks index it with the list position minus one.
	 */
	private List<ServicePhoneModel> mSerPhoneList = null;
	/**
	 * Entries read back from the local store after each save; onActivityResult walks it with the
	 * same index as mSerPhoneList, so the two are expected to stay in the same order.
	 */
	private List<ServicePhoneMsg> mSerPhoneMsg = null;
	private List<SerPhoneCategoryInfo> mCategoryDataList = null;

	/**
	 * -1 means no pending detail result; one of the two is set per tap, and both are reset once a
	 * result is applied.
	 */
	private int mClickId = -1;
	private int mClickTargetId = -1;

	/**
	 * pageNo is the last page loaded, and pageNoBak keeps its value before a refresh or load-more.
	 */
	private int pageNo = 1;
	private int pageNoBak = 0;
	private int pageLen = 7;
	/**
	 * Reset values written back to pageLen and pageNo whenever the category or sort order changes.
	 */
	private int pageInitLen = 7;
	private int pageinitNo = 1;
	private ServicePhoneControl mSerPhoneControl = null;

	/**
	 * True while the category dropdown is open or its fetch is in flight; the back key and the
	 * header tap use it to close the dropdown.
	 */
	private boolean mFlag = false;;

	/**
	 * "default" matches the id of the synthetic first category entry, so that entry shows as
	 * selected before any choice is made.
	 */
	private String mCurrentCategoryId = "default";
	private String mCurrentSortType = "default";
	/**
	 * setLocalFlg: when true, a successful load replaces the store and a failed one falls back to
	 * it; a failure clears it. sortFlg: once false, a later failure also ends the pull-refresh
	 * indicator.
	 */
	private boolean setLocalFlg = true;
	private boolean sortFlg = true;

	/**
	 * A field initializer runs while the activity is constructed on the main thread, so this
	 * handler processes every message there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CATEGORY_REQUEST_SUCCESS:
				// Adds a synthetic first entry with id "default" to the list the worker thread
				// assigned before sending this message, so picking position 0 clears the category
				// filter.
				SerPhoneCategoryInfo categoryAll = new SerPhoneCategoryInfo();
				categoryAll.setId("default");
				categoryAll.setName("\u5168\u90e8\u5206\u7c7b");
				mCategoryDataList.add(0, categoryAll);
				mCategoryAdapter = new ServicePhoneCategoryListAdapter(
						ServicePhoneActivity.this, mCategoryDataList);
				// Marks the currently chosen category in the freshly built adapter.
				if (mCurrentCategoryId != null) {
					mCategoryAdapter.setSelectedCategoryId(mCurrentCategoryId);
				}
				mCategoryListView.setAdapter(mCategoryAdapter);
				mCategoryAdapter.notifyDataSetChanged();
				mCategoryListView.setVisibility(View.VISIBLE);
				mListViewStrip.setVisibility(View.VISIBLE);
				break;
			case CATEGORY_REQUEST_FAILED:
				Util.toastMessage(ServicePhoneActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			case REQUEST_SUCCESS:
				/** 数据请求成功，关闭加载进度条 **/
				mHandler.sendEmptyMessage(DISMISS_PROGRESS);
				// Ends the pull-refresh indicator in case this load came from a pull gesture.
				mServicePhoneListView.onRefreshComplete();
				// Replaces the list outright, since this path always loads the first page.
				mSerPhoneList = (List<ServicePhoneModel>) msg.obj;
				moreProgressBar.setVisibility(View.GONE);
				// The list runnable never sets arg1, so it stays 0 from Message.obtain; the footer
				// is therefore shown whenever a full page arrived, e.g. 7 entries with pageLen 7,
				// and hidden for a short page such as 5.
				if ((mSerPhoneList.size() >= pageLen)
						&& (mSerPhoneList.size() != msg.arg1)) {
					mServicePhoneListView.setSelectionfoot();
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					mServicePhoneListView.setSelectionfoot();
					mFooterView.setVisibility(View.GONE);
				}
				Log.i("TAG", "LIST SIZE " + mSerPhoneList.size());
				// Clears the store, saves the new page and reads it back, so mSerPhoneMsg holds
				// the stored copies handed to the adapter next.
				if (setLocalFlg) {
					mSerPhoneControl.clearSerPhoneData();
					setLocalData(mSerPhoneList);
				}
				mSerPhoneAdapter
						.setSerPhoneMsgList(mSerPhoneMsg);
				mSerPhoneAdapter
						.setmSerPhoneList(mSerPhoneList);
				mSerPhoneAdapter.notifyDataSetChanged();
				mServicePhoneListView.setAdapter(mSerPhoneAdapter);
				mEmptyLayout.setVisibility(View.GONE);
				mServicePhoneListView.setVisibility(View.VISIBLE);
				// An empty result swaps the list for the empty layout after both were first set
				// for the non-empty case.
				if (mSerPhoneList.size() == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mServicePhoneListView.setVisibility(View.GONE);
				}
				break;
			// Also reached with a null obj from the load-more exception path, which then only
			// hides the spinner and updates the footer.
			case LOAD_MORE:
				moreProgressBar.setVisibility(View.GONE);
				List<ServicePhoneModel> moreList = (List<ServicePhoneModel>) msg.obj;
				// pageNo advances only when a page arrived and a list already exists, so a failed
				// request leaves the next request on the same page.
				if (moreList != null && mSerPhoneList != null
						&& mSerPhoneList.size() > 0) {
					pageNo++;
					mSerPhoneList.addAll(moreList);
					// Stores the new page through ServicePhoneControl and reads the store back
					// into mSerPhoneMsg before the adapter is refreshed.
					setLocalData(moreList);
					mSerPhoneAdapter
							.setSerPhoneMsgList(mSerPhoneMsg);
					refreshData();
				}
				// arg1 is the server's total count; e.g. pages of 7, 7 and 1 with a total of 15
				// hide the footer once the list reaches 15.
				int temp = msg.arg1;
				if (mSerPhoneList.size() == temp) {
					mFooterView.setVisibility(View.GONE);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
				mServicePhoneListView.setSelectionfoot();
				break;
			case LOAD_MORE_REQUEST_FAILED:
				Util.toastMessage(ServicePhoneActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				moreProgressBar.setVisibility(View.GONE);
				break;
			// The first failure after setLocalFlg is set loads the store; later failures only show
			// the toast and, once sortFlg is false, end the pull refresh.
			case REQUEST_FAILED:
				if (!sortFlg) {
					mServicePhoneListView.onRefreshComplete();
				}
				if (setLocalFlg) {
					initFromLocalData();
				}
				setLocalFlg = false;
				Util.toastMessage(ServicePhoneActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				sortFlg = false;
				break;
			case SHOW_PROGRESS:
				Util.showProgressDialog(ServicePhoneActivity.this);
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Loads page pageNo of size pageLen for the current category and sort order on a worker thread
	 * and reports the result to mHandler.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			SerPhoneTelListRequest mRequest = new SerPhoneTelListRequest();
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui = jfslapp.getCurrentUser();
			mRequest.setToken(cui.getToken());
			mRequest.setPageLen(pageLen);
			mRequest.setPageNo(pageNo);
			mRequest.setCategoryId(mCurrentCategoryId);
			mRequest.setOrder(mCurrentSortType);
			Message message;
			try {
				SerPhoneTelListResponse response = (SerPhoneTelListResponse) DefaultHttpApiClient
						.getDefaulRestApiClient().execute(mRequest);
				message = Message.obtain();
				if (response != null) {
					// A negative code is a server-side failure whose message text is shown as a
					// toast.
					if (response.getCode() < 0) {
						message.what = REQUEST_FAILED;
						message.obj = response.getMsg();
					} else {
						message.what = REQUEST_SUCCESS;
						Log.i("TAG", "\tlist size\t\t\t"
								+ response.getPhoneList().size());
						message.obj = response.getPhoneList();
					}
				} else {
					// A null response is treated the same way as a network error.
					message.what = REQUEST_FAILED;
					message.obj = getResources().getString(
							R.string.network_occur_error);
				}
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				message = Message.obtain();
				message.what = REQUEST_FAILED;
				message.obj = getResources().getString(
						R.string.network_occur_error);
				mHandler.sendMessage(message);
			}
			Util.closeDialog();
		}
	};

	/**
	 * Opens the detail screen for the tapped entry and records which entry it was, so
	 * onActivityResult can update the right row.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(ServicePhoneActivity.this,
					ServicePhoneDetailActivity.class);
			Bundle bundle = new Bundle();

			// When the list was built only from the store, models are rebuilt from mSerPhoneMsg so
			// the tap can still be resolved.
			if (mSerPhoneList == null) {
				mSerPhoneList = msgToModel(mSerPhoneMsg);
			}
			Log.i("TAG", "arg2    " + position + "mCollShoppingData   "
					+ mSerPhoneList.size());
			// Position 0 of the pull list does not map to an entry, so entries start at position
			// 1.
			ServicePhoneModel csm = mSerPhoneList.get(position - 1);

			bundle.putString("id", csm.getId());
			bundle.putString("CategoryName", csm.getCategoryName());
			bundle.putString("Desc", csm.getDesc());
			bundle.putString("Phone", csm.getPhone());

			intent.putExtras(bundle);
			// A cache-built model carries the server id as targetId, which is preferred; otherwise
			// the model's own id is used. Both are parsed as integers.
			if (csm.getTargetId() != null) {
				mClickTargetId = Integer.parseInt(csm.getTargetId());
			} else {
				mClickId = Integer.parseInt(csm.getId());
			}
			// Keeps the tapped row's count view so the returned call count can be added to it
			// without reloading.
			mPhoneCallCount = (TextView) view
					.findViewById(R.id.service_phone_call_count);
			startActivityForResult(intent, 10);
		}
	};

	private int detailCallCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_phone_main);
		mSerPhoneAdapter = new ServicePhoneAdapter(ServicePhoneActivity.this);
		initView();
		// Page size and number are reset before initData starts the first request thread, which
		// reads them.
		pageLen = pageInitLen;
		pageNo = pageinitNo;
		initData();
	}

	/**
	 * Binds the views, wires the list, footer, sort and category listeners, and creates the
	 * ServicePhoneControl used by the load paths.
	 */
	private void initView() {
		mServicePhoneTitleBar = (TitleBarView) this
				.findViewById(R.id.service_phone_title_bar);
		mServicePhoneTitleBar
				.setTitle(getResources().getString(R.string.service_phone));
		mServicePhoneTitleBar.setListener(this);

		mCategoryListView = (ListView) findViewById(R.id.category_listview);
		mCategoryListView.setOnItemClickListener(this);
		mCategoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
		mDefaultLayout = (RelativeLayout) findViewById(R.id.default_rl);
		mCategoryName = (TextView) findViewById(R.id.category_name);
		mCategoryArrow = (ImageView) findViewById(R.id.category_arrow);
		mPhoneSort = (TextView) findViewById(R.id.phone_sort);
		mServicePhoneListView = (RTPullListView) findViewById(R.id.service_phone_list);
		mServicePhoneListView.setonRefreshListener(onRefreshListener);
		mServicePhoneListView.setDivider(null);
		mServicePhoneListView.setOnItemClickListener(onItemClickListener);

		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		mFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mListViewStrip = (RelativeLayout) findViewById(R.id.listView_strip);
		// The footer is inflated on its own and added before any adapter is set, which older
		// Android versions require for addFooterView.
		mServicePhoneListView.addFooterView(mFooterView);
		mFooterView.setOnClickListener(onAddMoreListener);
		moreProgressBar.setVisibility(View.GONE);
		mSerPhoneControl = new ServicePhoneControl(this);
		mDefaultLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCategoryName.setTextColor(Color.rgb(136, 136, 136));
				mPhoneSort.setTextColor(Color.rgb(243, 84, 29));
				// Highlights the sort label over the category label and opens the sort dialog.
				showSortListDialog(true);
			}
		});
		mCategoryLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCategoryName.setTextColor(Color.rgb(243, 84, 29));
				mPhoneSort.setTextColor(Color.rgb(136, 136, 136));
				// A second tap closes the dropdown; an open tap fetches the categories again each
				// time.
				if (mFlag) {
					mFlag = false;
					mCategoryListView.setVisibility(View.GONE);
					mListViewStrip.setVisibility(View.GONE);
					mCategoryArrow
							.setBackgroundResource(R.drawable.ico_tele_arrow_down);
				} else {
					mFlag = true;
					mCategoryArrow
							.setBackgroundResource(R.drawable.ico_tele_arrow_up);
					Util.showProgressDialog(ServicePhoneActivity.this,
							getString(R.string.processing));
					new Thread(new Runnable() {
						public void run() {
							SerPhoneTelCategoryListRequest mRequest = new SerPhoneTelCategoryListRequest();
							JfslApplication jfslapp = JfslApplication
									.getInstance();
							User cui = jfslapp.getCurrentUser();
							mRequest.setToken(cui.getToken());
							Message message;
							SerPhoneTelCategoryListResponse response;
							try {
								response = (SerPhoneTelCategoryListResponse) DefaultHttpApiClient
										.getDefaulRestApiClient().execute(
												mRequest);
								message = Message.obtain();
								if (response != null) {
									if (response.getCode() < 0) {
										message.what = CATEGORY_REQUEST_FAILED;
										message.obj = response.getMsg();
										mHandler.sendMessage(message);
										// Resetting mFlag on failure lets the next header tap
										// retry the fetch instead of closing.
										mFlag = false;
									} else {
										message.what = CATEGORY_REQUEST_SUCCESS;
										// Assigned before the message is sent, so the handler
										// reads the new list when it adds the synthetic entry.
										mCategoryDataList = response
												.getCategoryList();
										mHandler.sendEmptyMessage(message.what);
									}
								} else {
									message.what = CATEGORY_REQUEST_FAILED;
									message.obj = getString(R.string.network_occur_error);
									mHandler.sendMessage(message);
									mFlag = false;
								}
							} catch (HttpApiException e) {
								e.printStackTrace();
								message = Message.obtain();
								message.what = CATEGORY_REQUEST_FAILED;
								message.obj = getString(R.string.network_occur_error);
								mHandler.sendMessage(message);
								mFlag = false;
							}
							Util.closeDialog();
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Shows the sort choices in a dialog pinned to the top, offset by the title bar height plus
	 * the header height so it opens just below the header, at full device width.
	 */
	private void showSortListDialog(boolean isShow) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.help_type_menu);

		TextView tvCategoryName = (TextView) dialog
				.findViewById(R.id.tv_category_name);
		tvCategoryName.setText("\u6392\u5e8f");

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.TOP;
		params.y = mServicePhoneTitleBar.getHeight() + mDefaultLayout.getHeight();
		params.width = Util.getDeviceWidth();
		win.setAttributes(params);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		RelativeLayout rlLayout = (RelativeLayout) dialog
				.findViewById(R.id.rl_sortbar);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlLayout.setLayoutParams(ll);
		rlLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		ListView lvDlg = (ListView) dialog.findViewById(R.id.lv_sort);
		lvDlg.setDividerHeight(1);
		lvDlg.setDrawingCacheBackgroundColor(Color.rgb(183, 181, 192));
		final String[] strs = getResources().getStringArray(
				R.array.phone_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_discount_sort, strs);
		lvDlg.setAdapter(adapter);
		lvDlg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFlag = false;
				String strSortRule = strs[position];
				mCategoryListView.setVisibility(View.GONE);
				mListViewStrip.setVisibility(View.GONE);
				mCategoryArrow
						.setBackgroundResource(R.drawable.ico_tele_arrow_down);
				TextView textView = (TextView) findViewById(R.id.phone_sort);
				textView.setText(strSortRule);
				// Maps positions 0 to 2 to the sort keys sent to the server; any other position
				// keeps the previous key.
				if (position == 0) {
					mCurrentSortType = "default";
				} else if (position == 1) {
					mCurrentSortType = "call_desc";
				} else if (position == 2) {
					mCurrentSortType = "call_asc";
				}
				dialog.dismiss();
				// A new sort reloads from the first page and lets its result replace the local
				// store.
				sortFlg = true;
				setLocalFlg = true;
				Util.showProgressDialog(ServicePhoneActivity.this);
				pageLen = pageInitLen;
				pageNo = pageinitNo;
				new Thread(runnable).start();
			}
		});
	}

	/**
	 * Handles a tap in the category dropdown; the position indexes mCategoryDataList directly,
	 * including the synthetic "default" entry at 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("TAG", "arg2      " + position);
		mFlag = false;
		TextView textView = (TextView) view
				.findViewById(R.id.service_phone_category);
		textView.setTextColor(Color.rgb(243, 84, 29));
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		mCategoryName.setText(mCategoryDataList.get(position).getName());
		mCategoryName.setTag(mCategoryDataList.get(position).getId());
		// The chosen id is stored for later requests, and also as the label's tag.
		mCurrentCategoryId = mCategoryDataList.get(position).getId();
		setLocalFlg = true;
		mCategoryListView.setVisibility(View.GONE);
		mListViewStrip.setVisibility(View.GONE);
		mCategoryArrow.setBackgroundResource(R.drawable.ico_tele_arrow_down);
		// Changing category restarts paging at the first page and reloads on a worker thread.
		pageLen = pageInitLen;
		pageNo = pageinitNo;
		Util.showProgressDialog(this);
		new Thread(runnable).start();
	}

	/**
	 * Pull-to-refresh reloads the first page through initData; the delayed runnable only logs the
	 * store size after 8000 ms and changes no state.
	 */
	OnRefreshListener onRefreshListener = new OnRefreshListener() {
		// 下拉刷新
		public void onRefresh() {
			pageNoBak = pageNo;
			pageNo = 1;
			Log.i("devlog", "onRefresh");
			initData();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					List<ServicePhoneMsg> list = mSerPhoneControl
							.getSerPhoneData();
					Log.i("123456", (null == list) ? "0" : String.valueOf(list
							.size()));
				}
			}, 8 * 1000);
		}
	};

	/**
	 * Loads page pageNo + 1 without touching pageNo; the handler increments it only when the page
	 * arrives.
	 */
	OnClickListener onAddMoreListener = new OnClickListener() {

		public void onClick(View v) {
			moreProgressBar.setVisibility(View.VISIBLE);
			Log.i("devlog", "onLoadMore");
			new Thread(new Runnable() {
				public void run() {
					pageNoBak = pageNo;
					SerPhoneTelListRequest mRequest = new SerPhoneTelListRequest();
					JfslApplication jfslapp = JfslApplication.getInstance();
					User cui = jfslapp.getCurrentUser();
					mRequest.setToken(cui.getToken());
					mRequest.setPageNo(pageNo + 1);
					mRequest.setPageLen(pageLen);
					mRequest.setCategoryId(mCurrentCategoryId);
					mRequest.setOrder(mCurrentSortType);
					Message message;
					try {
						SerPhoneTelListResponse response = (SerPhoneTelListResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(mRequest);
						message = Message.obtain();
						if (response != null) {
							if (response.getCode() < 0) {
								message.what = LOAD_MORE_REQUEST_FAILED;
								message.obj = response.getMsg();
							} else {
								message.what = LOAD_MORE;
								message.obj = response.getPhoneList();
								// The server's total count goes in arg1 so the handler can hide
								// the footer once every entry is loaded.
								message.arg1 = Integer.valueOf(response
										.getTotal());
							}
						} else {
							message.what = LOAD_MORE_REQUEST_FAILED;
							message.obj = getResources().getString(
									R.string.network_occur_error);
						}
						mHandler.sendMessage(message);
					} catch (Exception e) {
						// Restores the page number saved before the request and sends LOAD_MORE
						// with no list, so the handler hides the spinner without appending.
						pageNo = pageNoBak;
						e.printStackTrace();
						message = Message.obtain();
						message.what = LOAD_MORE;
						message.obj = null;
						mHandler.sendMessage(message);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Util.toastMessage(
										ServicePhoneActivity.this,
										getResources()
												.getString(
														R.string.network_occur_error),
										Toast.LENGTH_LONG);

							}
						});
						return;
					} finally {
						// Runs even after the return in the catch block, so the progress dialog is
						// dismissed on every outcome.
						mHandler.sendEmptyMessage(DISMISS_PROGRESS);
					}
				}
			}).start();
		}

	};

	/**
	 * Back first closes an open category dropdown and consumes the key; otherwise the default
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFlag) {
				mFlag = false;
				mCategoryListView.setVisibility(View.GONE);
				mListViewStrip.setVisibility(View.GONE);
				mCategoryArrow
						.setBackgroundResource(R.drawable.ico_tele_arrow_down);
				return result;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClickMenuButton() {
		super.onClickMenuButton();
		startActivity(new Intent(ServicePhoneActivity.this,
				ServicePhoneAddActivity.class));
	}

	/**
	 * Result code 10 carries the calls made on the detail screen; e.g. a row showing 12 with
	 * callCount 3 becomes 15 on screen, in the matching stored entry and in its model.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (10 == resultCode) {
			detailCallCount = data.getIntExtra("callCount", 0);
			mPhoneCallCount.setText(String.valueOf((Integer.parseInt(mPhoneCallCount
					.getText().toString()) + detailCallCount)));

			int upDateId;
			// A recorded target id takes precedence over the plain id, matching how the tap chose
			// which one to store.
			if (mClickTargetId != -1) {
				upDateId = mClickTargetId;
			} else {
				upDateId = mClickId;
			}

			// Matches stored entries by targetId; index i is also used for mSerPhoneList, relying
			// on both lists sharing one order.
			for (int i = 0; i < mSerPhoneMsg.size(); i++) {
				if (Integer.parseInt(mSerPhoneMsg.get(i).getTargetId()) == upDateId) {
					mSerPhoneMsg.get(i).setCall(
							String.valueOf((Integer.parseInt(mSerPhoneMsg
									.get(i).getCall()) + detailCallCount)));
					mSerPhoneList
							.get(i)
							.setCall(
									String.valueOf((Integer
											.parseInt(mSerPhoneList.get(i)
													.getCall()) + detailCallCount)));
					// Persists only the updated entry, then stops at the first match.
					mSerPhoneControl.updateSerPhoneMsg(mSerPhoneMsg
							.get(i));
					break;
				}
			}
			mClickTargetId = -1;
			mClickId = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void refreshData() {
		mSerPhoneAdapter.notifyDataSetChanged();
	}

	/**
	 * Setting setLocalFlg makes this load either replace the store on success or fall back to it
	 * on failure.
	 */
	private void initData() {
		setLocalFlg = true;
		Util.showProgressDialog(this);
		new Thread(runnable).start();

	}

	/**
	 * Fills both lists and the adapter from the local store; a null or empty store shows the empty
	 * layout instead.
	 */
	private void initFromLocalData() {
		mSerPhoneMsg = getLocalData();
		if (mSerPhoneMsg != null && mSerPhoneMsg.size() > 0) {
			mEmptyLayout.setVisibility(View.GONE);
			mServicePhoneListView.setVisibility(View.VISIBLE);
			mServicePhoneListView.onRefreshComplete();
			moreProgressBar.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
			mSerPhoneList = msgToModel(mSerPhoneMsg);
			mSerPhoneAdapter
					.setSerPhoneMsgList(mSerPhoneMsg);
			mSerPhoneAdapter
					.setmSerPhoneList(mSerPhoneList);
			mServicePhoneListView.setAdapter(mSerPhoneAdapter);
			mSerPhoneAdapter.notifyDataSetChanged();
			Util.closeDialog();
		} else {
			mServicePhoneListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies each stored entry into a model; the numeric id is turned into a string by
	 * concatenation, and targetId is copied unchanged.
	 */
	private List<ServicePhoneModel> msgToModel(
			List<ServicePhoneMsg> mSerPhoneMsg) {
		List<ServicePhoneModel> modelList = new ArrayList<ServicePhoneModel>();
		for (ServicePhoneMsg spm : mSerPhoneMsg) {
			ServicePhoneModel m = new ServicePhoneModel();
			m.setId(spm.getId() + "");
			m.setCategoryId(spm.getCategoryId());
			m.setCategoryName(spm.getCategoryName());
			m.setDesc(spm.getDesc());
			m.setPhone(spm.getPhone());
			m.setTitle(spm.getTitle());
			m.setCall(spm.getCall());
			m.setTargetId(spm.getTargetId());
			modelList.add(m);
		}
		return modelList;
	}

	/**
	 * The model's id is stored as targetId and the entry's own id is not set here;
	 * onActivityResult matches stored entries by that targetId.
	 */
	private List<ServicePhoneMsg> modelToMsg(
			List<ServicePhoneModel> modelList) {
		List<ServicePhoneMsg> msgList = new ArrayList<ServicePhoneMsg>();
		for (ServicePhoneModel spm : modelList) {
			ServicePhoneMsg m = new ServicePhoneMsg();
			m.setTargetId(spm.getId());
			m.setCategoryId(spm.getCategoryId());
			m.setCategoryName(spm.getCategoryName());
			m.setDesc(spm.getDesc());
			m.setPhone(spm.getPhone());
			m.setTitle(spm.getTitle());
			m.setCall(spm.getCall());
			msgList.add(m);
		}
		return msgList;
	}

	private List<ServicePhoneMsg> getLocalData() {
		List<ServicePhoneMsg> serPhoneData = mSerPhoneControl
				.getSerPhoneData();
		return serPhoneData;
	}
	/**
	 * Saves the models and reads the store straight back, so mSerPhoneMsg reflects what storage
	 * holds rather than the converted list.
	 */
	private void setLocalData(List<ServicePhoneModel> mList) {
		mSerPhoneControl.setSerPhoneData(modelToMsg(mList));
		mSerPhoneMsg = getLocalData();
	}
}
