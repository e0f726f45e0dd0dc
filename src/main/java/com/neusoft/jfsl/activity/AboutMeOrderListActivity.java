/*
 * Shows the signed-in user's orders of one type ("all", "unpayment", "unappraisal" or "unrecv") in
 * a pull-to-refresh list that pages five orders at a time. Each load runs the order-list request
 * on a new thread and hands the response to MyHandler. On the main thread, MyHandler switches
 * between the list and a no-data panel and adds or removes a load-more footer. onResume and
 * pull-to-refresh reload page one, replacing the list, while a footer tap fetches the next page
 * and appends it. A static reference keeps a single live instance: each onCreate finishes the
 * previous one.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.OrderListAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.OrderItem;
import com.neusoft.jfsl.api.request.OrderListRequest;
import com.neusoft.jfsl.api.response.OrderListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RTPullListView;
import com.neusoft.jfsl.view.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AboutMeOrderListActivity extends TitleActivity {

	/**
	 * Newest instance. onDestroy clears it only while it still points to the screen being
	 * destroyed, so a late destroy of a replaced screen leaves the new reference in place.
	 */
	private static AboutMeOrderListActivity _self;
	private List<OrderItem> mList = new ArrayList<OrderItem>();
	private OrderListAdapter mAdapter;
	private RTPullListView mRTPullListView;
	private TitleBarView titleBar;
	/**
	 * Highest page merged into mList. INIT_DATA resets it to 1, and LOAD_MORE raises it by one
	 * only after a page is actually appended.
	 */
	private int pageNo = 1;
	/**
	 * Copy of pageNo taken before a request, so that a request that throws can put pageNo back.
	 */
	private int pageNoBak = 0;
	private int pageLen = 5;
	/**
	 * Order total reported by the last first-page response; LOAD_MORE compares mList's size with
	 * it to decide when to drop the footer.
	 */
	protected int totalSize = 0;
	private static final int INIT_DATA = 0;
	private static final int LOAD_MORE = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int DISMISS_PROGRESS = 3;
	private MyHandler mHandler;
	private String requestType = "all";// 请求类型
	private Bitmap mBitmap;// 没有数据时的图片
	private String mNoDataText;// 没有数据时的文字1
	private ImageView mNoDataImageView;
	private TextView mNoDataTextView;
	private RelativeLayout mFooterView;
	private TextView mNoDataTextView2;
	private RelativeLayout mRelativeLayout;
	private ProgressBar moreProgressBar;
	/**
	 * Set on a footer tap and cleared when the LOAD_MORE message arrives, so repeated taps start
	 * at most one load-more thread at a time.
	 */
	private boolean mLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aboutme_order_list);

		// A second launch closes the earlier screen before taking over the static slot.
		if (_self != null) {
			_self.finish();
		}
		_self = this;
		mHandler = new MyHandler(this);
		pageNo = 1;

		initView();
	}

	public static AboutMeOrderListActivity getInstance() {
		return _self;
	}

	/**
	 * Only intents flagged fromNotifier re-read the order type; the onResume that follows then
	 * reloads page one with it.
	 */
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		boolean temp = intent.getBooleanExtra("fromNotifier",
				false);
		if (temp) {
			initParameters(intent);
		}
	};

	/**
	 * Runs on the main thread; a message is ignored if the weakly held activity is no longer
	 * reachable.
	 */
	class MyHandler extends Handler {
		private WeakReference<AboutMeOrderListActivity> reference;

		public MyHandler(AboutMeOrderListActivity activity) {
			reference = new WeakReference<AboutMeOrderListActivity>(activity);
		}

		public void handleMessage(Message msg) {
			AboutMeOrderListActivity activity = this.reference.get();
			if (activity != null) {
				switch (msg.what) {
				case INIT_DATA:
					OrderListResponse result = (OrderListResponse) msg.obj;
					// A null response comes from a request that threw, or from refreshView, which
					// sends INIT_DATA without a payload.
					if (result == null) {
						activity.mRTPullListView.onRefreshComplete();
						mNoDataImageView.setImageBitmap(mBitmap);
						mNoDataImageView.setVisibility(View.VISIBLE);
						mNoDataTextView.setText(mNoDataText);
						mNoDataTextView.setVisibility(View.VISIBLE);
						mRTPullListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.VISIBLE);
						mNoDataTextView2.setVisibility(View.GONE);
						if ("all".equals(requestType)) {
							mNoDataTextView2.setVisibility(View.VISIBLE);
						}
						return;
					}
					// A negative code is treated as a server-side failure; its message is toasted
					// and the no-data panel shown.
					if (result.getCode()<0) {
						Util.toastMessage(activity,  result.getMsg(), Toast.LENGTH_SHORT);
						activity.mRTPullListView.onRefreshComplete();
						mNoDataImageView.setImageBitmap(mBitmap);
						mNoDataImageView.setVisibility(View.VISIBLE);
						mNoDataTextView.setText(mNoDataText);
						mNoDataTextView.setVisibility(View.VISIBLE);
						mRTPullListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.VISIBLE);
						mNoDataTextView2.setVisibility(View.GONE);
						if ("all".equals(requestType)) {
							mNoDataTextView2.setVisibility(View.VISIBLE);
						}
						break;
					}
					// The first page replaces whatever was listed before rather than being
					// appended.
					activity.mList = result.getOrderList();
					totalSize = result.getTotal();
					if ((activity.mList==null)||(activity.mList.size() <= 0)) {
						mNoDataImageView.setImageBitmap(mBitmap);
						mNoDataImageView.setVisibility(View.VISIBLE);
						mNoDataTextView.setText(mNoDataText);
						mNoDataTextView.setVisibility(View.VISIBLE);
						mRTPullListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.VISIBLE);
						mNoDataTextView2.setVisibility(View.GONE);
						if ("all".equals(requestType)) {
							mNoDataTextView2.setVisibility(View.VISIBLE);
						}

					} else {
						mNoDataImageView.setVisibility(View.GONE);
						mNoDataTextView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.GONE);
						mNoDataTextView2.setVisibility(View.GONE);
						mRTPullListView.setVisibility(View.VISIBLE);
						// The load-more footer (once) is shown only when the first page falls short of
						// the total. For example, with total 12 and pageLen 5, 5 < 12, so the
						// footer is shown.
						mRTPullListView.removeFooterView(mFooterView);
						if (activity.mList.size() < result.getTotal()) {
							mRTPullListView.addFooterView(mFooterView);
							mFooterView.setOnClickListener(onAddMoreListener);
						}
						// Pushes the new mList into the adapter and redraws.
						refreshData();
					}
					mRTPullListView.onRefreshComplete();
					// pageNo is reset after every successful first-page response.
					pageNo = 1;
					break;
				case LOAD_MORE:
					activity.mLoadingMore = false;
					// a network failure sends the error text instead of a response
					if (msg.obj instanceof String) {
						Util.toastMessage(activity, (String) msg.obj, Toast.LENGTH_SHORT);
						break;
					}
					OrderListResponse moreResult = (OrderListResponse) msg.obj;
					if (moreResult == null) {
						moreProgressBar.setVisibility(View.GONE);
						mRTPullListView.setSelectionfoot();
						break;
					}
					if (moreResult.getCode()<0) {
						Util.toastMessage(getBaseContext(),  moreResult.getMsg(), Toast.LENGTH_SHORT);
						moreProgressBar.setVisibility(View.GONE);
						mRTPullListView.setSelectionfoot();
						break;
					}
					// pageNo advances only when a page is merged, so a null or failed page leaves
					// it unchanged and the next tap asks for the same page again.
					if ((moreResult.getOrderList() != null)
							&& (activity.mList.size() > 0)) {
						activity.pageNo++;
						activity.mList.addAll(moreResult.getOrderList());
						refreshData();
					}
					// With a total of 12, the pages add 5, 5 and then 2 orders; after the third
					// page the size is 12 >= 12, so the footer goes away.
					if (activity.mList.size() >= totalSize) {
						mRTPullListView.removeFooterView(mFooterView);
					}
					moreProgressBar.setVisibility(View.GONE);
					mRTPullListView.setSelectionfoot();
					break;
				case SHOW_PROGRESS:
					Util.showProgressDialog(activity, "数据加载中...");
					break;
				case DISMISS_PROGRESS:
					Util.closeDialog();
					break;
				}
			}
		}
	}

	/**
	 * Sends INIT_DATA with no response object, which leads MyHandler to show the no-data panel.
	 */
	public void refreshView() {
		mHandler.sendEmptyMessage(INIT_DATA);
	}

	/**
	 * Reloads the first page every time the screen returns to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		pageNo = 1;
		initData();
	};

	protected void refreshData() {
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
	}

	private void initParameters(Intent intent) {
		// A null argument means the intent that launched the screen.
		Intent jIntent = intent == null ? getIntent() : intent;
		Bundle bundle = jIntent.getExtras();
		if (bundle != null) {
			// A missing or empty "type" extra falls back to "all".
			requestType = bundle.getString("type");
			if (requestType == null || "".equals(requestType)) {
				requestType = "all";
			}
		} else {
			requestType = "all";
		}
		String temp = "";
		if ("unpayment".equals(requestType)) {
			temp = getResources().getString(R.string.pending_payment);
			mNoDataText = getResources().getString(
					R.string.no_unpayment_data);
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.smile);
		} else if ("unappraisal".equals(requestType)) {
			temp = getResources().getString(R.string.evaluated);
			mNoDataText = getResources().getString(
					R.string.no_unevaluate_data);
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.smile);
		} else if ("unrecv".equals(requestType)) {
			temp = getResources().getString(R.string.unrecv);
			mNoDataText = getResources().getString(
					R.string.no_unrec_data);
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.smile);
		} else {
			// Only the "all" branch sets the second no-data line; the handlers also make it
			// visible only for "all".
			temp = getResources().getString(R.string.my_hg);
			mNoDataText = getResources().getString(
					R.string.no_order_data);
			mNoDataTextView2.setText(getResources().getString(
					R.string.no_order_data2));
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.house);
		}
		titleBar.setTitle(temp);
		// The adapter receives the same type string that is sent with each request.
		mAdapter.setType(requestType);
	}

	public void initData() {
		// The progress dialog is requested first; the worker thread's finally block always sends
		// DISMISS_PROGRESS.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			OrderListResponse response = null;
			/*
			 * 封装请求对象
			 */
			OrderListRequest request = new OrderListRequest();
			JfslApplication jfslApplication = JfslApplication.getInstance();
			// Assumes a current user with a token is present in the application object.
			request.setToken(jfslApplication.getCurrentUser().getToken());
			request.setType(requestType);
			request.setPageNo(pageNo + "");
			request.setPageLen(pageLen + "");
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
			} catch (Exception e) {
				// pageNo is restored and the no-data panel is posted here. The null response then
				// also goes out as INIT_DATA below and takes its null branch.
				pageNo = pageNoBak;
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(AboutMeOrderListActivity.this, getString(R.string.network_occur_error), Toast.LENGTH_LONG);
						mNoDataImageView.setImageBitmap(mBitmap);
						mNoDataImageView.setVisibility(View.VISIBLE);
						mNoDataTextView.setText(mNoDataText);
						mNoDataTextView.setVisibility(View.VISIBLE);
						mRTPullListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.VISIBLE);
						mNoDataTextView2.setVisibility(View.GONE);
						if ("all".equals(requestType)) {
							mNoDataTextView2.setVisibility(View.VISIBLE);
						}

					}
				});
				e.printStackTrace();
			} finally {
				mHandler.sendEmptyMessage(DISMISS_PROGRESS);
			}
			Message message = Message.obtain();
			message.what = INIT_DATA;
			message.obj = response;
			mHandler.sendMessage(message);
		}
	};

	RTPullListView.OnRefreshListener onRefreshListener = new RTPullListView.OnRefreshListener() {
		public void onRefresh() {
			// pageNo is saved before the reset so a failed refresh can restore the page count that
			// was in use.
			pageNoBak = pageNo;
			pageNo = 1;
			initData();
		}
	};

	private void initView() {
		mRTPullListView = (RTPullListView) findViewById(R.id.lv_order);
		mRTPullListView.setonRefreshListener(onRefreshListener);
		mNoDataImageView = (ImageView) findViewById(R.id.no_data_image);
		mNoDataTextView = (TextView) findViewById(R.id.no_data_text);
		mNoDataTextView2 = (TextView) findViewById(R.id.no_data_text2);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
		mAdapter = new OrderListAdapter(this);
		mRTPullListView.setAdapter(mAdapter);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		mFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		// Must run last: it writes to titleBar, mAdapter and mNoDataTextView2, which are assigned
		// above.
		initParameters(null);
	}

	View.OnClickListener onAddMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (mLoadingMore) {
				return;
			}
			mLoadingMore = true;
			new Thread(new Runnable() {
				public void run() {
					// Saved on the worker thread, just before the request is built.
					pageNoBak = pageNo;
					/*
					 * 封装请求对象
					 */
					OrderListRequest request = new OrderListRequest();
					JfslApplication jfslApplication = JfslApplication.getInstance();
					request.setToken(jfslApplication.getCurrentUser().getToken());
					request.setType(requestType);
					// Asks for the page after pageNo without changing pageNo; MyHandler increments
					// it once the page has been appended.
					request.setPageNo((pageNo + 1) + "");
					request.setPageLen(pageLen + "");
					OrderListResponse response = null;
					try {
						response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
					} catch (Exception e) {
						pageNo = pageNoBak;
						e.printStackTrace();
						Message message = Message.obtain();
						message.what = LOAD_MORE;
						message.obj = getResources().getString(R.string.network_error_message);
						mHandler.sendMessage(message);
					} finally {
						mHandler.sendEmptyMessage(DISMISS_PROGRESS);
					}
					Message message = Message.obtain();
					message.what = LOAD_MORE;
					message.obj = response;
					mHandler.sendMessage(message);
				}
			}).start();
		}

	};
	@Override
	protected void onDestroy() {
		// Drops messages and posted runnables still queued for this screen before it goes away.
		this.mHandler.removeCallbacksAndMessages(null);
		if (_self == this) {
			_self = null;
		}
		super.onDestroy();
	}

}
