/*
 * Shows a paged list of collective-shopping items, requested with state "end", with
 * pull-to-refresh. Each load goes through refreshData, which fills the shared request object and
 * starts mHttpRunnable on a new thread. The runnable turns the reply into newData and passes it to
 * initGoodsListView, which posts back to the main thread to merge it into mCollShoppingData, the
 * list behind the adapter. The page counters, isRefresh and threadIsRun are shared by the worker
 * thread, the UI callbacks and a broadcast receiver. Scrolling to the end loads the next page; a
 * district change on resume, a pull, a tap on the empty view or a "coll_shopping_main_tab3"
 * broadcast resets the page counters and reloads from page 1.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.neusoft.jfsl.view.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CollShoppingEndActivity extends TitleActivity {
	
	private User currentUser;
	/**
	 * Set true before a worker thread starts and false when it finishes; the reload entry points
	 * check it so that only one load runs at a time.
	 */
	private Boolean threadIsRun = false; 				//标识线程是否运行  
	private String mDistrict = "";
	
	List<CollShoppingMsg> clist = new ArrayList<CollShoppingMsg>();
	/**
	 * When true, the merge replaces the existing rows instead of appending, and
	 * LOAD_UPDATE_SUCCESS ends the pull indicator; a scroll-triggered load sets it false.
	 */
	private boolean isRefresh = false;//是否为下拉刷新	
	/**
	 * Rows behind the adapter; only code posted to or run on the main thread changes it.
	 */
	private ArrayList<CollShoppingMsg> mCollShoppingData = new ArrayList<CollShoppingMsg>();
	/**
	 * Staging list that addData fills on the worker thread; it is emptied after each merge.
	 */
	private ArrayList<CollShoppingMsg> newData = new ArrayList<CollShoppingMsg>();
		
	private TextView noContent;
	private LinearLayout noContentLayout;
	private PullToRefreshListView mCollListView = null;					// 宝贝展示ListView
	
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int LOAD_UPDATE_SUCCESS = 8;
	private final int TOKEN_IS_INVALID = -1;
	
	private CollectiveShoppingRequest request = new CollectiveShoppingRequest(); 

	private int mGoodsTotal=0;
	private int mGoodsStep=10;
	/**
	 * Server timestamp from the last successful reply, sent back with the next request; cleared
	 * when a reply has no data or the district changes.
	 */
	private String mGoodsTimeStep="";
	private int mPageNumber=1;//请求页
	/**
	 * refreshData skips any request for a page equal to this value, so setting it to 0 forces page
	 * 1, or a failed page, to be requested again.
	 */
	private int lastPageNumber=0;//已请求过的页码
	private CollShoppingAdapter mAdapter = null;
	private String mCollState="";
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The server answered with a non-zero code; resetting lastPageNumber lets the same
			// page be requested again instead of being skipped.
			case TOKEN_IS_INVALID: 	// Token失效
				Util.closeDialog();
				lastPageNumber = 0;
				Util.toastMessage(CollShoppingEndActivity.this,String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;
			case MSG_INIT_VIEW:
				initView();
				break;		
			case MSG_SHOW_WAIT_DIALOG:
				try {
					Util.showProgressDialog(CollShoppingEndActivity.this, getResources().getString(R.string.data_loading));
				} catch (Exception e) {
					Util.closeDialog();
					e.printStackTrace();
				}
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			// Only a pull refresh showed the pull indicator, so only that case must end it.
			case LOAD_UPDATE_SUCCESS:
				if (isRefresh) {
					mCollListView.onRefreshComplete();
					
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	

	Runnable mHttpRunnable = new Runnable() {
		@Override
		public void run() {
			threadIsRun = true;
			CollectiveShoppingResponse response = null;
			boolean requestFailed = false;
			
			try {
				// Runs on the background thread; if this throws, response stays null and the code
				// below falls into the empty-result branch.
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				requestFailed = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(CollShoppingEndActivity.this,getString(R.string.network_occur_error), Toast.LENGTH_LONG);
					}
				});
				//关闭等待加载框
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
				
			}
			
			// A reply with a null data list is handled like a failed request.
			if(response != null && response.getData() != null){
				Message msg = Message.obtain();
				// 判断返回码是否成功
				if (response.getCode().intValue() == 0 ) {
					// Timestamp and total are saved before the merge, because initGoodsListView
					// reads mGoodsTotal to decide whether to advance the page.
					mGoodsTimeStep = response.getCurrentTimestamp();
					mGoodsTotal = response.getTotal();
					ArrayList<CollectiveShopping> data = response.getData(); 
					addData(data);
					initGoodsListView(newData);
				}else{
					msg.what=TOKEN_IS_INVALID;
					msg.obj=response.getMsg();
					mHandler.sendMessage(msg);
				}
			}else{
				mGoodsTimeStep = "";
				mGoodsTotal=0;
				// When the request threw, a network toast was already posted above, so a second
				// one is suppressed.
				final boolean showError = !requestFailed;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (showError)
							Util.toastMessage(CollShoppingEndActivity.this,getString(R.string.network_occur_error), Toast.LENGTH_LONG);
						noContentLayout.setVisibility(View.VISIBLE);
						mCollListView.setVisibility(View.GONE);
						// Resetting here lets the user retry the same page by tapping the empty
						// view.
						lastPageNumber = 0;
					}
				});
				newData.clear();
				initGoodsListView(newData);
			}

			// Sent on every path, including errors, so a pending pull indicator and the wait
			// dialog are always closed.
			mHandler.sendEmptyMessage(LOAD_UPDATE_SUCCESS);
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			threadIsRun = false;
		}
	};
	
	/**
	 * Copies each API item field by field into a CollShoppingMsg appended to newData; a null list
	 * adds nothing.
	 */
	private void addData(	ArrayList<CollectiveShopping> data){
		if(data!=null){
			for(int i=0;i<data.size();i++){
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collective_shopping_main);
		
		// 获取当前用户对象
		currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		
		// 头部布局背景色
		RelativeLayout headContentLayout = (RelativeLayout)findViewById(R.id.head_contentLayout);
		headContentLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_Layout);
		headLayout.setBackgroundColor(Color.rgb(236, 237, 239));
		
		// 保存代表已结束状态的常量值
		mCollState = "end";
		
		{
			// 获取登录用户的区域
			mDistrict = currentUser.getDistrict();
		}
		
		// 初始化界面
		initView();
		//初始化广播接收
		initBroadCast();
		
		// First load: page 1 with an empty id and timestamp.
		refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
		
	}

	private void initView(){
		
		noContent = (TextView)findViewById(R.id.empty);
		noContentLayout = (LinearLayout)findViewById(R.id.empty_layout);
		Spanned text = Html.fromHtml("没有发现任何内容..."+"<br/>"+"<font color=\"#5F9BF8\"><u>"+getString(R.string.to_refresh)+"</u></font>");
		noContent.setText(text);
		noContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while a load runs leaves that load to fill the list.
				if (threadIsRun) {
					return;
				}
				
				// Both lists are cleared so the merge takes the first-load branch and builds a
				// fresh adapter.
				mPageNumber=1;
				lastPageNumber=0;
			
				mCollShoppingData.clear();
				
				newData.clear();
				
				// 如果当前Adapter不为null
				if (mAdapter != null) {
					// 通知Adapter数据集发生变化
					mAdapter.notifyDataSetChanged();
				}
				refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
			}
		});
		mCollListView = (PullToRefreshListView)findViewById(R.id.coll_listview);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		// 判断用户区域是否发生变化
		if ((mDistrict != null && !mDistrict.equals(CollShoppingEndActivity.this.currentUser.getDistrict())) ) {
			// 保存该用户对应的区域
			mDistrict = CollShoppingEndActivity.this.currentUser.getDistrict();
			// 重置商品ID参数
			mTargetId = "";
			// 重置当前时间戳参数
			mGoodsTimeStep = "";
			// 重置翻页请求参数
			mPageNumber = 1;
			// 重置最后页返回值
			lastPageNumber = 0;
			// 清空数据集
			mCollShoppingData.clear();
			newData.clear();
			// 如果当前Adapter不为null
			if (mAdapter != null) {
				// 通知Adapter数据集发生变化
				mAdapter.notifyDataSetChanged();
			}
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
		}
		
		super.onResume();
	}

	/**
	 * 宝贝展示模块数据填充
	 * 
	 * @param data
	 */
	private void initGoodsListView(final ArrayList<CollShoppingMsg> data) {

		// 在主线程中更新列表
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (data != null) {
					// An empty list means a first load or a reload from scratch, so a new adapter
					// is created, or the empty view is shown when nothing came back.
					if (mCollShoppingData == null || (mCollShoppingData != null && mCollShoppingData.size() == 0)) {

						if(data.size()!=0){
							mCollShoppingData.clear();
							for(int i=0;i<data.size();i++){
								mCollShoppingData.add(data.get(i));
							}
							mAdapter = new CollShoppingAdapter(mCollShoppingData, CollShoppingEndActivity.this);
							mCollListView.setAdapter(mAdapter);
							noContentLayout.setVisibility(View.GONE);
							mCollListView.setVisibility(View.VISIBLE);
							
						}else{
							noContentLayout.setVisibility(View.VISIBLE);
							mCollListView.setVisibility(View.GONE);
						}
						
						newData.clear();
					}
					else{
						// Rows already exist: this is a next page (appended) or a refresh
						// (replaces the rows when isRefresh is set).
						mCollListView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						if(isRefresh){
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
					
					// Advances the page only while rows are missing. Example: total 25, page size
					// 10. After page 1 there are 10 rows, so page becomes 2; after page 2 there
					// are 20, so page becomes 3; after page 3 there are 25, so page stays 3 and a
					// further scroll hits refreshData's lastPageNumber check, which only closes
					// the dialog.
					if (mGoodsTotal > mCollShoppingData.size()) {
						if (mCollShoppingData.size() > 0)
							mPageNumber += 1;
					} 
					
					mCollListView.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Loads when scrolling stops (state 0) with the last row visible;
							// lastItem > mGoodsStep keeps a list no longer than one page from
							// triggering a load.
							if (lastItem == view.getCount() && lastItem > mGoodsStep) {
								if (scrollState == 0) {
									mCollListView.setFirstItemIndex(lastItem);
									isRefresh = false;
									refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
								}
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// lastItem is one past the last visible position, so it equals the
							// count only when the bottom row is on screen.
							lastItem = firstVisibleItem + visibleItemCount;
							mCollListView.setFirstItemIndex(firstVisibleItem);
						}
					});
					
					
					/***********下拉刷新********************/
					mCollListView.setonRefreshListener(ixListener);
					
					/***********点击item********************/
					mCollListView.setOnItemClickListener(onItemClickListener);
					
				}
			}
		});
	}

	/**
	 * ListView下拉刷新监听
	 */
	OnRefreshListener ixListener = new OnRefreshListener() {

		// 下拉刷新事件方法 
		public void onRefresh() {
			// A pull during a running load is dismissed at once; the running load still fills the
			// list.
			if (threadIsRun) {
				mCollListView.onRefreshComplete();
				return;
			}
			
			mPageNumber=1;
			lastPageNumber=0;
		
			// mCollShoppingData is kept, so the old rows stay visible until the reply arrives and
			// the isRefresh merge replaces them.
			newData.clear();
						
			// 如果当前Adapter不为null
			if (mAdapter != null) {
				// 通知Adapter数据集发生变化
				mAdapter.notifyDataSetChanged();
			}
			
			// 设置刷新标识为true
			isRefresh = true;
			
			refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
		}
	};
	
	/**
	 * 执行网络请求，刷新商品列表
	 * 
	 * @param goodsId 商品ID
	 * @param timeStep 时间戳
	 * @param Step 分页步长
	 * @param state 状态
	 * @param pageNumber 请求页
	 */
	private void refreshData(final String goodsId, String timeStep, int Step, String state,int pageNumber,String openId) {
		// Duplicate requests for the page last asked for are dropped; only the wait dialog is
		// closed.
		if (lastPageNumber != pageNumber) {
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			request.setTimestamp(timeStep);
			request.setState(state);
			request.setPageLen(Step);
			request.setPageNo(pageNumber);
			// The token is read fresh from the application's current user on each request.
			String token = JfslApplication.getInstance().getCurrentUser().getToken();
			request.setToken(token);
			request.setId(goodsId);
			
			//保存当前的页数
			lastPageNumber = pageNumber;

			threadIsRun = true;
			new Thread(mHttpRunnable).start();
		} else {
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	}

	private String mTargetId = "";
	private int lastItem = 0;
	
	@Override
	public void onClickColl() {
		Intent intent = new Intent();
		// Opens AboutMeCollectivePurchaseActivity before the superclass handling runs.
		intent.setClass(getBaseContext(),AboutMeCollectivePurchaseActivity.class);
		startActivity(intent);

		super.onClickColl();
	}
	
	/**
	 * ListView点击事件
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
			Intent intent = new Intent();
			intent.setClass(CollShoppingEndActivity.this,CollectiveShopDetailActivity.class);
			Bundle bundle = new Bundle();
			//减1的原因是下拉刷新会有一个headview
			Log.i("TAG", "arg2    "+arg2+"mCollShoppingData   "+mCollShoppingData.size());
			CollShoppingMsg csm = mCollShoppingData.get(arg2-1);
			// Each field of the tapped row is passed as a string extra, under its own key, to
			// CollectiveShopDetailActivity.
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
	 * 初始化广播接收
	 */
	private void initBroadCast(){
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("coll_shopping_main_tab3");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	/**
	 * 收到广播后重新加载数据
	 *
	 */
	public  class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			if (intent.getAction().equals("coll_shopping_main_tab3")) {
				// 如果当前线程没有在运行
				if (threadIsRun == false) {
					// Marked as running here, before refreshData, so other triggers see a load in
					// progress at once.
					threadIsRun = true;
					
					mPageNumber=1;
					lastPageNumber=0;
				
					newData.clear();
								
					// 如果当前Adapter不为null
					if (mAdapter != null) {
						// 通知Adapter数据集发生变化
						mAdapter.notifyDataSetChanged();
					}
					
					// 设置刷新标识为true
					isRefresh = true;
					
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mCollState,mPageNumber,"");
				}
		
			}
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBroadCast, made from onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
						
}
