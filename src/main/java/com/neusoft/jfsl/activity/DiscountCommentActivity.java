/*
 * Shows the paged comment list for the target whose id arrives in the intent under "ID". onCreate
 * shows a progress dialog and, after 500 ms on mHandler, calls refreshData, which starts a
 * background thread running httpRunnableComment; that runnable calls the API, updates mDataComment
 * and mCommentTotal, and posts initListView back to the main thread. Pull-to-refresh resets
 * mPageNumber to 1 and replaces the data, while load-more increments it and appends. mIsUpdate,
 * mPageNumber and mDataComment are shared between the UI thread and the worker thread.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.EvaluateAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.EvaluateListItem;
import com.neusoft.jfsl.api.request.EvaluateRequest;
import com.neusoft.jfsl.api.response.EvaluateResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 评论界面
 */
public class DiscountCommentActivity extends TitleActivity{
	
	String mTargetId = null;
	private TitleBarView mTitleBar = null;
	private XListView mListView = null;
	private EvaluateAdapter mAdapter=null;
	private ArrayList<EvaluateListItem> mDataComment=null;//评论数据
	/**
	 * Total reported by the server, compared with the loaded count to decide whether load-more is
	 * offered.
	 */
	private int mCommentTotal=0;
	/**
	 * True for pull-to-refresh and false for load-more; the worker uses it to choose between
	 * replacing and appending the data.
	 */
	private boolean mIsUpdate;
	private final int MSG_CLOSE_WAIT_DIALOG = 0;
	private String mCommentTimeStep = "";	// 评论数据的时间戳
	/**
	 * Page numbers are 1-based; page 1 always replaces the data.
	 */
	private int mPageNumber = 1;
	private int mPageLen = 10;	
	private EvaluateRequest request = new EvaluateRequest();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_comment);		
		mTargetId=getIntent().getExtras().getString("ID");
		mTitleBar = (TitleBarView)this.findViewById(R.id.title_bar);
		mTitleBar.setListener(this);		
		Util.showProgressDialog(this, getResources().getString(R.string.data_loading));
		mHandler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				/* 网络请求获取评论信息列表 */
				refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
			}
		}, 500);
	}
	/**
	 * Creates the list view and adapter on the first call only; every call then updates the
	 * load-more state, stops the animations, stamps the refresh time as HH:mm, pushes the data and
	 * closes the dialog. It must run on the UI thread, so the worker posts it through mHandler.
	 */
	private void initListView() {
		if (mListView == null) {
			mListView = (XListView) findViewById(R.id.lv_comments);
			mAdapter = new EvaluateAdapter(this, mDataComment);
			mListView.setXListViewListener(ixListener);
			mListView.setAdapter(mAdapter);
		}

		if (mDataComment == null) {
			mListView.setPullLoadEnable(false);

		} else if ((mCommentTotal > mDataComment.size()) && (mDataComment.size() > 0)) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}

		// 关闭上拉自动加载
		mListView.setFooterLoadOnPull(false);

		// 停止list的刷新加载动画
		mListView.stopRefresh();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date();
		dateFormat.format(date);
		mListView.setRefreshTime(dateFormat.format(date));// 刷新时间点
		mListView.stopLoadMore();

		// 设置list数据
		if (mAdapter == null) {
			// 适配器设置
			mAdapter = new EvaluateAdapter(this, mDataComment);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(mDataComment);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
	}
	/**
	 * Stores the parameters in request and starts a new worker thread on each call.
	 */
	private void refreshData(String id, String timestamp,
			int pagetNo, int pagetLen, String token) {
		request.setTimestamp(timestamp);
		request.setId(id);
		request.setPageLen(pagetLen);
		request.setPageNo(pagetNo);
		request.setToken(token);
		new Thread(httpRunnableComment).start();
	}
	/**
	 * Created on the main thread as an activity field, so handleMessage and every Runnable posted
	 * to it run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				
				break;
			}
		}
	};
	private Runnable httpRunnableComment = new Runnable() {

		@Override
		public void run() {
			EvaluateResponse response = null;
			// The request sent is rebuilt here from the current page fields, timestamp "0" and the
			// logged-in user's token.
			request = new EvaluateRequest();
			request.setTimestamp("0");
			request.setPageNo(mPageNumber);
			request.setPageLen(mPageLen);
			// 从后台获取评论信息列表
			User currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
			request.setToken(currentUser.getToken());
			request.setId(mTargetId);
			try {
				response = (EvaluateResponse) (DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request));
			} catch (HttpApiException e) {
				e.printStackTrace();
				// On failure the UI thread stops the list animations and closes the dialog;
				// response stays null, so the update below is skipped.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mListView != null) {
							mListView.stopRefresh();
							mListView.stopLoadMore();
						}
						Util.closeDialog();
					}
				});
			}
			if (response != null) {
				if (response.getCode() == 0) {
					ArrayList<EvaluateListItem> pageList = response.getEvaluateList();
					// Load-more past page 1 appends into a new list, e.g. 10 loaded plus a page of
					// 10 gives 20; refresh or page 1 replaces the data with the page as received.
					if (!mIsUpdate && mPageNumber > 1 && mDataComment != null && pageList != null) {
						ArrayList<EvaluateListItem> merged = new ArrayList<EvaluateListItem>(mDataComment);
						merged.addAll(pageList);
						mDataComment = merged;
					} else {
						mDataComment = pageList;
					}
					mCommentTotal = response.getTotal();
					// The list is redrawn only when data exists and the server's time differs from
					// the stored timestamp, which is then updated.
					if ((mDataComment != null) && (response.getCurrentDateTime() != mCommentTimeStep)) {
						mCommentTimeStep = response.getCurrentDateTime();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								initListView();
							}
						});
					}
				} else {
					// A non-zero code toasts the server's message through translateErrorToCn, or
					// the generic network error when there is no message.
					String errMsg = getResources().getString(R.string.network_error_message);
					if (response.getMsg() != null) {
						errMsg = response.translateErrorToCn(response.getMsg());
					}
					Util.toastMessage(DiscountCommentActivity.this, errMsg, Toast.LENGTH_SHORT);
				}
				Util.closeDialog();
			}
		};
	};
	/**
	 * Both callbacks set mIsUpdate at once, then adjust mPageNumber on the UI thread before
	 * starting the next request.
	 */
	XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			mIsUpdate = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPageNumber = 1;
					refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
				}
			});
		}
	
		@Override
		public void onLoadMore() {
			mIsUpdate = false;
			mHandler.post(new Runnable() {
	
				@Override
				public void run() {
					mPageNumber += 1;
					refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
				}
			});
		}
	
	};
}
