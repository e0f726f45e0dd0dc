/*
 * Shows the signed-in user's favourites list, filtered by the checked radio button. onCreate and
 * each radio change call initGoodsListView. It posts a runnable to mHandler that prepares the list
 * view and starts a background thread. That thread requests the list with the user's token and a
 * type string, then sends the reply back as MSG_COLLECT_LIST, tagged with a load sequence number.
 * handleMessage ignores any reply that is not from the latest load, fills or creates the adapter
 * or shows the empty layout, and then closes the wait dialog.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.CollectListAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.FavouriteItem;
import com.neusoft.jfsl.api.request.DiscountCollectListRequest;
import com.neusoft.jfsl.api.response.DiscountCollectListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.CollectDataControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.SwipeListView;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.util.ArrayList;

/**
 * 收藏历史
 *
 */
@SuppressLint("HandlerLeak")
public class AboutMeCollectActivity extends TitleActivity {

	/**
	 * Holds the live instance. It is set in onCreate and cleared in onDestroy only while it still
	 * points to that activity.
	 */
	private static AboutMeCollectActivity _mSelf = null;
	private TitleBarView mTitleBar = null;
	private RadioGroup mRadioGroup = null;
	// 收藏的商品数据
	private ArrayList<FavouriteItem> mGoodsData = new ArrayList<FavouriteItem>();
	private final String TAG = "AboutMeCollectActivity";

	public static AboutMeCollectActivity getInstance() {
		return _mSelf;
	}

	// 商品信息的listView
	private XListView mGoodsListView = null;
	// 各类消息定义
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int MSG_UPDATE_GOODS_DATA = 7;
	private final int MSG_COLLECT_LIST = 8;

	// 信息处理
	private CollectDataControl mGoodsDataControl = null;
	// 当前选中的收藏类别（0其他、1集采、2便利店）
	private int mCollectFilter = 0;
	// 收藏数据的适配器
	private CollectListAdapter mAdapter = null;
	private boolean isFirstOncreate = true;
	private String mTargetId = "";
	private User currentUser = null;
	// 最近一次加载的序号，用于丢弃过期的请求结果
	private int mLoadSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A second instance finishes the earlier one, so one collect screen is left open.
		if (_mSelf != null) {
			if (_mSelf != this) {
				_mSelf.finish();
			}
		}
		_mSelf = this;

		setContentView(R.layout.aboutme_collect);
		findViewById(R.id.no_content_layout).setVisibility(View.GONE);
		mGoodsDataControl = new CollectDataControl(this);

		// Queued through the handler, so the dialog appears once onCreate returns. It stays up
		// until a MSG_COLLECT_LIST reply from the latest load closes it.
		mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
		initView();

		// getFilter reads mRadioGroup, so initView must run before this line.
		mCollectFilter = getFilter();

		initGoodsListView();
		isFirstOncreate = false;

		currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
	}

	private void initView() {
		mTitleBar = (TitleBarView) findViewById(R.id.collect_title_bar);
		mTitleBar.setListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.collect_radioGroup);
		mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_INIT_VIEW:
				initView();
				break;

			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(AboutMeCollectActivity.this, getResources().getString(R.string.data_loading));

				break;

			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;

			case MSG_UPDATE_GOODS_DATA:
				updateListView();
				break;
			case MSG_COLLECT_LIST:
				// Stale replies are dropped. For example, after two quick tab switches mLoadSeq is
				// 3, so a reply tagged 2 is ignored and the reply tagged 3 closes the dialog.
				if (msg.arg1 != mLoadSeq) {
					break;
				}
				if (msg.obj != null) {
					DiscountCollectListResponse resp = (DiscountCollectListResponse) msg.obj;
					// A negative code only shows the server's message as a toast. The list in the
					// same response is still applied below.
					if (resp.getCode() < 0) {
						Util.toastMessage(AboutMeCollectActivity.this, resp.getMsg() + "", Toast.LENGTH_SHORT);
					}
					if (resp.getList() == null || resp.getList().size() == 0) {
						findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
						mGoodsListView.setVisibility(View.GONE);
					} else {
						// mGoodsData is replaced by the response list, so onItemClick indexes the
						// same list the adapter shows.
						mGoodsData = resp.getList();
						if (mAdapter == null) {
							mAdapter = new CollectListAdapter(mGoodsData, AboutMeCollectActivity.this);
							mGoodsListView.setAdapter(mAdapter);
						} else {
							mAdapter.setData(mGoodsData);
							mAdapter.notifyDataSetChanged();
						}
						findViewById(R.id.no_content_layout).setVisibility(View.GONE);
						mGoodsListView.setVisibility(View.VISIBLE);
					}
				} else {
					// arg2 is 1 only when the request threw HttpApiException. A filter with no
					// request also gives a null obj, but with arg2 0, so the empty layout shows
					// without a toast.
					if (msg.arg2 == 1) {
						Util.toastMessage(AboutMeCollectActivity.this, "加载失败", Toast.LENGTH_SHORT);
					}
					findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
					mGoodsListView.setVisibility(View.GONE);
				}
				// Every reply from the current load reaches this line, whether it succeeded or
				// failed, so the dialog always closes.
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onDestroy() {

		super.onDestroy();

		// A newer instance may already have replaced the static reference, so only a matching
		// reference is cleared.
		if (_mSelf == this) {
			_mSelf = null;
		}

	}

	// 切换收藏类别时重新加载商品列表
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// 显示正在加载提示框
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			// 清理
			clearGoodsListView();
			// clearGoodsListView has already nulled mGoodsListView, so the runnable in
			// initGoodsListView looks the view up again.
			mCollectFilter = getFilter();
			// 初始化商品listview
			initGoodsListView();

		}

	};

	// 初始化商品listView
	private void initGoodsListView() {

		// Each load gets a fresh number before its work is posted. The handler accepts a reply
		// only while its tag still equals mLoadSeq.
		final int seq = ++mLoadSeq;
		// 创建任务实体Runnable，这里使用匿名类的形式创建
		Runnable runnable = new Runnable() {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void run() {

				// The view is looked up lazily because clearGoodsListView resets it to null on
				// every filter change.
				if (mGoodsListView == null) {
					mGoodsListView = (XListView) findViewById(R.id.lv_collect);
					mGoodsListView.setOnItemClickListener(onItemClickListener);
				}

				mGoodsListView.setPullRefreshEnable(false);
				mGoodsListView.setPullLoadEnable(false);
				mGoodsListView.setFooterLoadOnPull(false);
				mGoodsListView.stopRefresh();
				mGoodsListView.stopLoadMore();

				// 在后台线程中请求收藏列表，结果交给mHandler处理
				new Thread() {

					@Override
					public void run() {
						DiscountCollectListRequest request = new DiscountCollectListRequest();
						// The user and filter are read again when the thread runs. The request
						// therefore uses the radio selection at that moment, not the one at the
						// start of the load.
						User currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();

						request.setToken(currentUser.getToken());
						int type = getFilter();

						// The message is always sent at the end, whatever branch runs, so the
						// handler always gets a reply for this sequence number.
						Message message = mHandler.obtainMessage(MSG_COLLECT_LIST);
						message.arg1 = seq;
						// Collective purchase sends type "2" and discount sends "1". Any other
						// filter sends no request, and obj stays null.
						if (type == CollectDataControl.COLLECTIVE_PRUCHASE) {
							request.setType("2");
							try {
								DiscountCollectListResponse response = DefaultHttpApiClient.getDefaulRestApiClient()
										.execute(request);
								message.obj = response;
							} catch (HttpApiException e) {
								message.obj = null;
								message.arg2 = 1;
								e.printStackTrace();
							}
						} else if (type == CollectDataControl.DISCOUNT) {
							request.setType("1");
							try {
								DiscountCollectListResponse response = DefaultHttpApiClient.getDefaulRestApiClient()
										.execute(request);
								message.obj = response;
							} catch (HttpApiException e) {
								message.obj = null;
								message.arg2 = 1;
								e.printStackTrace();
							}
						} else {
							message.obj = null;
						}
						mHandler.sendMessage(message);
					}
				}.start();

			}

		};

		// 将任务提交到handler中
		mHandler.post(runnable);

	}

	// 清理
	private void clearGoodsListView() {

		if (mGoodsListView != null) {

			mGoodsListView.removeAllViewsInLayout();
			mGoodsListView = null;
		}

		if (mAdapter != null) {
			// An empty adapter is dropped and the empty layout is shown. A non-empty adapter is
			// kept and reused through setData when the next reply arrives.
			if (mAdapter.isEmpty()) {
				mAdapter = null;
				// 显示空界面
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				if (mGoodsListView != null) {
					mGoodsListView.setVisibility(View.GONE);
				}
			}
		}
	}

	// 绑定点击事件，listview中的点击事件处理,传递相应的内容id
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			int targetType = getFilter();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Click positions are one ahead of mGoodsData, so position 1 selects index 0.
			String targetId = mGoodsData.get(arg2 - 1).getTargetId();
			if (targetType == CollectDataControl.COLLECTIVE_PRUCHASE) {
				intent.setClass(AboutMeCollectActivity.this, CollectiveShopDetailActivity.class);
				bundle.putString("targetId", targetId);
			} else if (targetType == CollectDataControl.DISCOUNT) {
				intent.setClass(AboutMeCollectActivity.this, DiscountDetailActivity.class);
				bundle.putString("ID", targetId);
			}

			// other_type carries the current filter number as a string, next to the id key the
			// target screen reads ("targetId" or "ID").
			intent.putExtra("other_type", String.valueOf(targetType));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public void onClickBackButton() {
		super.onClickBackButton();
		finish();
	}

	/**
	 * Runs on MSG_UPDATE_GOODS_DATA. It rebinds the current mGoodsData to the view, creating the
	 * view and adapter if they are missing, switches to the empty layout when the data is empty,
	 * and then closes the dialog.
	 */
	public void updateListView() {
		if (mGoodsListView == null) {
			mGoodsListView = (SwipeListView) findViewById(R.id.lv_collect);
			mGoodsListView.setOnItemClickListener(onItemClickListener);
		}
		if (mAdapter == null) {
			mAdapter = new CollectListAdapter(mGoodsData, AboutMeCollectActivity.this);
		}

		mGoodsListView.setFooterLoadOnPull(false);
		mAdapter.setData(mGoodsData);
		// 更新数据后需要使用setData（+notify）方法刷新列表
		mAdapter.notifyDataSetChanged();
		if (mGoodsData.size() == 0) {
			// 显示空界面
			findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
			if (mGoodsListView != null) {
				mGoodsListView.setVisibility(View.GONE);
			}
		}

		// 关闭提示框
		mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
	}

	/**
	 * 获取过滤内容
	 */
	private int getFilter() {
		int filter = 0;
		// The filter comes from the checked button's label text: "集采" gives 1, "便利店" gives 2, and
		// any other label gives 0.
		RadioButton radioButton = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());
		String name = radioButton.getText().toString();
		if ("集采".equals(name)) {
			filter = 1;
		} else if ("便利店".equals(name)) {
			filter = 2;
		} else {
			filter = 0;
		}
		return filter;
	}

}
