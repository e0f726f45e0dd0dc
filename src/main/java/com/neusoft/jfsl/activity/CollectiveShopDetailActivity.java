/*
 * Shows one group-buy item. Worker threads fetch its detail and the first page of comments and
 * download its picture, and the list uses the picture as a header and takes its rows from
 * CollectiveShopDetailAdapter. Each worker Runnable stores its response in a field and posts a
 * message code to the main-thread handler, which starts the next step. A detail success starts the
 * comment fetch, a comment success records browse history and loads the picture, and the picture
 * callback builds or refreshes the list. The bottom button follows the item state: join while
 * running, follow or unfollow in preview, disabled otherwise. Follow changes, retries and results
 * from pages opened here rerun the detail fetch, and the menu offers share and add-to-favourites.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.CollectiveShopDetailAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CollectiveShoppingInfo;
import com.neusoft.jfsl.api.model.CommentListItem;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.request.AttentionRequest;
import com.neusoft.jfsl.api.request.CancelAttentionRequest;
import com.neusoft.jfsl.api.request.CollectiveShopGoodsDetailCodeRequest;
import com.neusoft.jfsl.api.request.CollectiveShopGoodsDetailRequest;
import com.neusoft.jfsl.api.request.CommentRequest;
import com.neusoft.jfsl.api.request.DiscountCollectAddRequest;
import com.neusoft.jfsl.api.response.AttentionResponse;
import com.neusoft.jfsl.api.response.CancelAttentionResponse;
import com.neusoft.jfsl.api.response.CollectiveShopGoodsDetailCodeResponse;
import com.neusoft.jfsl.api.response.CollectiveShopGoodsDetailResponse;
import com.neusoft.jfsl.api.response.CommentResponse;
import com.neusoft.jfsl.api.response.DiscountCollectAddResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.BrowseHistory;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.BrowseHistoryDataControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AsyncImageView;
import com.neusoft.jfsl.view.FunctionView;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CollectiveShopDetailActivity extends TitleActivity {
	/**无图模式设置的键*/
	public static final String KEY_NO_IMG = "key_no_img";
	private TitleBarView mTitleBar = null;
	private PopupWindow mPopupWindow = null;
	private ListView mListView = null;
	/**
	 * Item id from the targetId extra. Every request sends it, and it is parsed as an int for the
	 * join order and browse history, so it must be numeric.
	 */
	private String mTargetId = null;
	private ImageView image = null;
	private AsyncImageView _image = null;
	/**
	 * This and the other message codes share one handler switch, so each value must differ from
	 * all others. They run from 0x0000 to 0x0013 with no repeats.
	 */
	private final int MSG_SHOW_WAIT_DIALOG = 0x0000;
	private static final int REQUEST_COLLECT_ADD = 0x0012;
	/**
	 * Set on the main thread from a successful detail response. The button state, share, join and
	 * history all read it, so it is null until the first success.
	 */
	private CollectiveShoppingInfo mData = null;
	/**
	 * Keeps its previous value, possibly null, when the comment response reports a total of 0.
	 */
	private ArrayList<CommentListItem> mDataComment = null;
	private TextView tView = null;
	private TextView datetime = null;
	private Button btnBuyNow = null;
	/**
	 * Stays 0 until initContentView has run once. After that, detail responses set the button
	 * directly and picture messages only refresh the adapter.
	 */
	private int mFlag = 0;
	/**
	 * Local path worked out in downloadImg and passed to the share screen as IMG_PATH. It is set
	 * even when the download fails.
	 */
	private String mSavePath = null;
	private CollectiveShopDetailAdapter adapter = null;
	private JfslAlertDialog mDialog;
	/**
	 * Follow state, 0 or 1. The button handler flips it before sending a request, a detail
	 * response overwrites it from the server, and the detail failure cases flip it again.
	 */
	private int mConcernsFlag = 0;
	private int mFirstResume = 0;
	private int mImageDisplay = 0; // 图片头部已添加时为1
	/** 是否改变关注状态 */
	private int isChangeFocus = 0;
	/** 是否显示无图模式 */
	private int mNoIMGFlag = 0;

	/**
	 * Shown while a follow or unfollow request runs. The handler dismisses it after handling any
	 * message.
	 */
	private Dialog mDialogUpdate;

	private RelativeLayout mLLBtn = null;
	private ImageView statusImageView = null;
	private TextView startTimeTextView = null;
	
	/**
	 * From the TYPE extra. When non-empty, httpRunnable sends the code-based detail request, whose
	 * response can name a region that closes the screen.
	 */
	private String code;
	
	private Context mContext;
	
	/** 查询详情 */
	private static final int GET_GOODS_DETAIL_REQUEST_SUCCESS = 0x0003;
	/** 查询详情 */
	private static final int GET_GOODS_DETAIL_REQUEST_FAILED = 0x0004;
	/** 查询详情 */
	private static final int GET_GOODS_DETAIL_REQUEST_NULL_POINT = 0x000A;
	/** 查询评论 */
	private static final int GET_COMMENT_REQUEST_SUCCESS = 0x0001;
	/** 查询评论 */
	private static final int GET_COMMENT_REQUEST_FAILED = 0x0002;
	/** 查询评论 */
	private static final int GET_COMMENT_REQUEST_NULL_POINT = 0x0009;
	/** 关注 */
	private static final int DO_ATTENTION_REQUEST_SUCCESS = 0x0005;
	/** 关注 */
	private static final int DO_ATTENTION_REQUEST_FAILED = 0x0006;
	/** 关注 */
	private static final int DO_ATTENTION_REQUEST_NULL_POINT = 0x000B;
	/** 取关 */
	private static final int DO_CANCEL_ATTENTION_REQUEST_SUCCESS = 0x0007;
	/** 取关 */
	private static final int DO_CANCEL_ATTENTION_REQUEST_FAILED = 0x0008;
	/** 取关 */
	private static final int DO_CANCEL_ATTENTION_REQUEST_NULL_POINT = 0x000C;
	/** 查询评论 */
	private static final int GET_COMMENT_REQUEST_EXCEPTION = 0x000D;
	/** 查询详情 */
	private static final int GET_GOODS_DETAIL_REQUEST_EXCEPTION = 0x000E;
	/** 关注 */
	private static final int DO_ATTENTION_REQUEST_EXCEPTION = 0x000F;
	/** 取关 */
	private static final int DO_CANCEL_ATTENTION_REQUEST_EXCEPTION = 0x0010;
	/** 查询详情 code */
	private static final int GET_GOODS_DETAIL_REQUEST_CODE = 0x0011;

	/**
	 * Worker threads write these response fields just before posting a message, and the handler
	 * reads them when it handles that message.
	 */
	private CollectiveShopGoodsDetailResponse responseGoodsDetail = null;

	private CommentResponse responseComment = null;

	private AttentionResponse responseAttention = null;

	private CancelAttentionResponse responseCancelAttention = null;

	private final int GET_PIC_REQUEST = 0x0013;
	/**
	 * Indexes into R.array.more that match the tags showPopUp puts on each menu row: 0 shares, 1
	 * adds to favourites.
	 */
	private static final int TAG_RETRANSMISSION = 0;
	private static final int TAG_COLLECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectiveshop_detail);
		mContext = this;
		// Only queued here, so the progress dialog appears when the main looper handles the
		// message after onCreate.
		handler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
		// 初始化控件
		init();
		// 设置弹出创建数据更新
		mDialogUpdate = Util.onCreateDialog(0, this, "数据更新中...");

		// Must run before any request, because every runnable reads mTargetId and httpRunnable
		// reads code.
		getParameter();
		// 是否显示无图模式
		setNoIMGFlag();
		// 发送http请求
		handler.postDelayed(new Runnable() {
			public void run() {
				new Thread(httpRunnable).start();
			}
		}, 500);
	}

	/**
	 * 初始化显示视图
	 */
	private void initContentView() {
		// Called only from the first GET_PIC_REQUEST message, so mData is loaded by the time it
		// sets up the button, header and adapter.
		mLLBtn = (RelativeLayout)findViewById(R.id.ll_btn);
		mLLBtn.setVisibility(View.VISIBLE);
		btnBuyNow = (Button) (mLLBtn.findViewById(R.id.btn_join));
		btnBuyNow.setOnClickListener(onClickBuyNowListener);
		statusImageView = (ImageView) mLLBtn.findViewById(R.id.status);
		mListView = (ListView) findViewById(R.id.list);
		startTimeTextView = (TextView)mLLBtn.findViewById(R.id.start_time);
		// Starts with the server's current time. The running and preview branches replace it with
		// the remaining time when both times are present.
		startTimeTextView.setText(mData.getNow());
		String stateString = mData.getState();
		// 活动进行中
		if("doing".equalsIgnoreCase(stateString)){
			if (statusImageView != null) {
				statusImageView.setBackgroundResource(R.drawable.tab_shopping);
			}
			btnBuyNow.setText("立即参与");
			btnBuyNow.setBackgroundResource(R.drawable.btn_red);
			btnBuyNow.setClickable(true);
			btnBuyNow.setVisibility(View.VISIBLE);
			// 活动进行中,显示剩余时间
			if(mData.getEnd() != null & mData.getNow() != null){
				startTimeTextView.setText(remainingTime(mData.getNow(), mData.getEnd()));
			}
			//活动预热中
		}else if("prepare".equalsIgnoreCase(stateString)){
			if (statusImageView != null) {
				statusImageView.setBackgroundResource(R.drawable.tab_preheat);
			}
			int iConcerns = mData.getConcerns();
			if(iConcerns == 0){
				btnBuyNow.setText("+关注");
				btnBuyNow.setVisibility(View.VISIBLE);
				btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
			}else if(iConcerns == 1){
				btnBuyNow.setText("取消关注");
				btnBuyNow.setVisibility(View.VISIBLE);
				btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
			}
			//活动预热中,显示剩余时间
			if(mData.getEnd() != null & mData.getNow() != null){
				startTimeTextView.setText(remainingTime(mData.getNow(), mData.getEnd()));
			}
		}else{
			if (statusImageView != null) {
				statusImageView.setBackgroundResource(R.drawable.tab_finish);
				statusImageView.setVisibility(View.VISIBLE);
			}
			btnBuyNow.setText("已结束");
			btnBuyNow.setVisibility(View.VISIBLE);
			btnBuyNow.setBackgroundResource(R.drawable.bg_btn_gray_disabled);
			btnBuyNow.setClickable(false);
			startTimeTextView.setText("已结束");
		}
		// 非无图模式时添加图片头部
		if (_image != null && mImageDisplay != 1) {
			if (mNoIMGFlag != 0) {
				RelativeLayout relativeLayout = new RelativeLayout(this);
				FrameLayout frameLayout = new FrameLayout(this);
				RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				tvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(frameLayout, tvLp);

				FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				flLp.gravity = Gravity.CENTER;
				frameLayout.addView(_image);
				
				if (mListView.getHeaderViewsCount() == 0) {
					mListView.addHeaderView(relativeLayout);
				}
				mImageDisplay = 1;
			}
		}
		// The adapter receives tView as created by the picture loader callback, along with the
		// current detail and comments.
		adapter = new CollectiveShopDetailAdapter(this, mData, mDataComment,
				mTargetId, tView);
		adapter.setOnClickGraphicsListener(graphicsOnClickListener);
		adapter.setAllCommentOnClickListener(allCommentOnClickListener);
		mListView.setAdapter(adapter);
	}

	/**
	 * 当从新页面返回,执行回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 carries the follow state seen on the picture-and-text page; if it differs
		// from ours, the detail is fetched again and the change is reported when leaving. Result
		// code 20 refetches comments when refreshCommentFlg is set.
		if (resultCode == 10) {
			if (mConcernsFlag != data
					.getIntExtra("concernsFlag", 0)) {
				isChangeFocus = 1;
				new Thread(httpRunnable).start();
			}
		}else if(resultCode == 20){
			if(data.getBooleanExtra("refreshCommentFlg", false)){
				new Thread(httpRunnableComment).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClickMoreButton() {
		super.onClickMoreButton();
		showPopUp(mTitleBar);
	}

	/**
	 * Created in a field initializer on the main thread, so worker threads post here and their
	 * results are applied on the main looper.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GOODS_DETAIL_REQUEST_SUCCESS:
				// Reads the response stored by httpRunnable. Once the list is built (mFlag 1), the
				// button is updated here to match the server follow state.
				mData = responseGoodsDetail.getCollectiveShoppingInfo();
				mConcernsFlag = mData.getConcerns();
				if(mFlag != 0){
					if (mConcernsFlag == 0) {
						btnBuyNow.setText("+关注");
						btnBuyNow.setVisibility(View.VISIBLE);
						btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
					} else if (mConcernsFlag == 1) {
						btnBuyNow.setText("取消关注");
						btnBuyNow.setVisibility(View.VISIBLE);
						btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
					}
				}
				// Comments are fetched only after the detail succeeds, because setPic in that
				// runnable reads mData.
				new Thread(httpRunnableComment).start();
				break;
			case GET_COMMENT_REQUEST_SUCCESS:
				// History is saved on each successful comment load, refreshes included.
				saveBrowserHistoryData();
				if (responseComment.getTotal() != 0) {
					mDataComment = responseComment.getReviewList();
				}
				// Loads the header picture asynchronously. Its callback posts GET_PIC_REQUEST,
				// which builds or refreshes the list and closes the progress dialog.
				_setPic();
				break;
			case GET_COMMENT_REQUEST_FAILED:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(CollectiveShopDetailActivity.this,
						responseComment.getMsg(), Toast.LENGTH_SHORT);
				break;
			// Failures close the progress dialog and offer a retry dialog. The detail failure
			// cases also flip mConcernsFlag.
			case GET_GOODS_DETAIL_REQUEST_FAILED:
				Util.closeDialog();
				popupDialog();
				if (mConcernsFlag == 1) {
					mConcernsFlag = 0;
				} else {
					mConcernsFlag = 1;
				}
				break;
			// The change is kept for the result sent on leaving, and a fresh detail fetch sets
			// mConcernsFlag and the button from the server.
			case DO_ATTENTION_REQUEST_SUCCESS: {
				isChangeFocus = 1;
				btnBuyNow.setText("取消关注");
				new Thread(httpRunnable).start();
				break;
			}
			case DO_ATTENTION_REQUEST_FAILED:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(CollectiveShopDetailActivity.this,
						responseAttention.getMsg(), Toast.LENGTH_SHORT);
				break;
			case DO_CANCEL_ATTENTION_REQUEST_SUCCESS: {
				isChangeFocus = 1;
				// Broadcasts broad_cancel_collective with the target id to any registered receiver
				// before the detail is refetched.
				Intent intent = new Intent();
				intent.setAction("broad_cancel_collective");
				if (mTargetId != null) {
					intent.putExtra("collective_targetid_id", mTargetId);
				}
				sendBroadcast(intent);
				//取消关注后
				btnBuyNow.setText("+关注");
				new Thread(httpRunnable).start();
				break;
			}
			case DO_CANCEL_ATTENTION_REQUEST_FAILED:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(CollectiveShopDetailActivity.this,
						responseCancelAttention.getMsg(), Toast.LENGTH_SHORT);
				break;
			case GET_GOODS_DETAIL_REQUEST_NULL_POINT:
				if (mConcernsFlag == 1) {
					mConcernsFlag = 0;
				} else {
					mConcernsFlag = 1;
				}
				Util.closeDialog();
				popupDialog();
				break;
			case GET_COMMENT_REQUEST_NULL_POINT:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(getApplicationContext(), getResources()
						.getString(R.string.network_error_message),
						Toast.LENGTH_SHORT);
				break;
			case DO_ATTENTION_REQUEST_NULL_POINT:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(getApplicationContext(), getResources()
						.getString(R.string.network_error_message),
						Toast.LENGTH_SHORT);
				break;
			case DO_CANCEL_ATTENTION_REQUEST_NULL_POINT:
				Util.closeDialog();
				popupDialog();
				Util.toastMessage(getApplicationContext(), getResources()
						.getString(R.string.network_error_message),
						Toast.LENGTH_SHORT);
				break;
			case GET_COMMENT_REQUEST_EXCEPTION:
				Util.closeDialog();
				popupDialog();
				break;
			case GET_GOODS_DETAIL_REQUEST_EXCEPTION:
				Util.closeDialog();
				popupDialog();
				if (mConcernsFlag == 1) {
					mConcernsFlag = 0;
				} else {
					mConcernsFlag = 1;
				}
				break;
			case DO_ATTENTION_REQUEST_EXCEPTION:
				Util.closeDialog();
				popupDialog();
				break;
			case DO_CANCEL_ATTENTION_REQUEST_EXCEPTION:
				Util.closeDialog();
				popupDialog();
				break;
			// Code 0 with no region is handled like GET_GOODS_DETAIL_REQUEST_SUCCESS. If the
			// response names a region, a toast asks the user to switch their bound area to that
			// name and the screen closes.
			case GET_GOODS_DETAIL_REQUEST_CODE:
				// 请求异常时 obj 为错误文字，按无响应处理
				CollectiveShopGoodsDetailCodeResponse response = null;
				if (msg.obj instanceof CollectiveShopGoodsDetailCodeResponse) {
					response = (CollectiveShopGoodsDetailCodeResponse) msg.obj;
				}
				if (response == null) {
					if (mConcernsFlag == 1) {
						mConcernsFlag = 0;
					} else {
						mConcernsFlag = 1;
					}
					Util.closeDialog();
					popupDialog();
					break;
				}

				if (response.getCode().intValue() == 0) {
					if (response.getRegion() == null) {
						mData = response.getCollectiveShoppingInfo();
						mConcernsFlag = mData.getConcerns();
						if(mFlag != 0){
							if (mConcernsFlag == 0) {
								btnBuyNow.setText("+关注");
								btnBuyNow.setVisibility(View.VISIBLE);
								btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
							} else if (mConcernsFlag == 1) {
								btnBuyNow.setText("取消关注");
								btnBuyNow.setVisibility(View.VISIBLE);
								btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
							}
						}
						new Thread(httpRunnableComment).start();
					} else {
						Util.closeDialog();
						Util.toastMessage(mContext, "您好!此服务或商品需要您将【绑定小区】切换为"+response.getRegion().getName()+"，谢谢", Toast.LENGTH_LONG);
						finish();
					}
				} else {
					Util.closeDialog();
					popupDialog();
				}
				break;
			// obj is null only when the request threw. Code 0 means added, the server message
			// HasFavouritedError maps to the already-collected text, and any other message is
			// shown as is.
			case REQUEST_COLLECT_ADD:
				String respMsg;
				if (msg.obj != null) {
					DiscountCollectAddResponse resp = (DiscountCollectAddResponse) msg.obj;

					if (resp.getCode() == 0) {
						// 收藏添加成功
						
						respMsg = getResources().getString(R.string.collect_success);
					} else {
						if("HasFavouritedError".equals(resp.getMsg())){
							// 已经收藏的情况
							respMsg = getResources().getString(R.string.collected);
						}else{
							// 服务端返回的错误信息
							respMsg = resp.getMsg();
						}
					}

				} else {
					// 网络异常
					respMsg = getResources().getString(R.string.network_error_message);
				}
				Toast.makeText(getBaseContext(), respMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			// The first picture load builds the content view. Later loads, after follow changes or
			// comment refreshes, only push the new data into the existing adapter.
			case GET_PIC_REQUEST:
				if (mFlag == 0) {
					initContentView();
					mFlag = 1;
				} else {
					adapter.setData(mData);
					adapter.setDataForComment(mDataComment);
					adapter.notifyDataSetChanged();
				}
				Util.closeDialog();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(CollectiveShopDetailActivity.this,
						getResources().getString(R.string.data_loading));
				break;
			}

			// Runs after every message, so the follow-update dialog also closes on paths that go
			// on to start another request.
			if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
				mDialogUpdate.dismiss();
			}
		}
	};

	/**
	 * Formats the span from nowTime to endTime, both parsed as yyyy-MM-dd HH:mm. A span under a
	 * day gives HH:mm, so 3 h 7 min gives 03:07. A day or more gives days, hours and minutes:
	 * 93,900,000 ms gives days 1, hours 26-24=2, minutes 1565-1440-120=5, so 1天2小时5分.
	 */
	private String remainingTime(String nowTime,String endTime){
		String strTime = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date endTimeDate = formatter.parse(endTime);
			Date nowTimeDate = formatter.parse(nowTime);
			long time = endTimeDate.getTime() - nowTimeDate.getTime();
			long days = time / (1000 * 60 * 60 * 24);
			long hour = (time / (1000 * 60 * 60)) - (24 * days);
			long min = (time / (60 * 1000)) - 24 * days * 60 - hour*60;
			// A past span shorter than a day also gives days 0, because integer division truncates
			// toward zero, so the time >= 0 check sends it to the empty result. Spans further past
			// give negative days and an empty result too, as does a parse failure.
			if(days == 0 && time >= 0){
				strTime = String.format("%02d", hour) + ":" + String.format("%02d", min);
			}else if(days > 0){
				strTime = days + "天" + hour + "小时" + min + "分";
			}else{
				strTime = "";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTime;
	}
	
	/**
	 * 下载图片
	 * 
	 * @param urlpath
	 */
	private boolean downloadImg(String urlpath) {
		// The file is named after the text after the last slash, so img/p1.jpg is saved as p1.jpg
		// in the group-buy folder. An existing file counts as success without downloading, and a
		// URL with no slash fails. URLs ending in the same name share one file.
		boolean isSucessful = false;
		int suffixPos = urlpath.lastIndexOf("/");
		if (suffixPos < 0) {
			return isSucessful;
		}
		String suffix = urlpath.substring(suffixPos + 1);

		mSavePath = Constants.LOCAL_FOLDER_PATH_WITH_COLLECTIVESHOP + suffix;

		File file = new File(mSavePath);
		if (file.exists()) {
			isSucessful = true;
		} else
			isSucessful = Util.downloadFile(urlpath, mSavePath);
		return isSucessful;
	}

	private void showPopUp(View v) {
		// Each menu row is tagged with its index so that onClickMenuItem can switch on it.
		// mPopupWindow keeps the window so it can be dismissed.
		String[] array = getResources().getStringArray(R.array.more);
		if (array != null) {
			FunctionView layout = new FunctionView(this);
			layout.setMenuItem(array, v);
			ArrayList<View> menuItem = layout.getMenuItem();
			mPopupWindow = layout;
			layout.show();
			if (menuItem != null) {
				int itemCount = menuItem.size();
				for (int i = 0; i < itemCount; i++) {
					View item = menuItem.get(i);
					item.setTag(i);
					item.setOnClickListener(onClickMenuItem);
				}
			}
		}
	}

	Runnable httpRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread and needs a logged-in user, because the token comes from
			// getCurrentUser.
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			// On the code path the response, or an error string on failure, travels in msg.obj. On
			// the plain path the response goes into responseGoodsDetail and only the message code
			// tells the handler the outcome.
			if (StringUtils.hasLength(code)) {
				CollectiveShopGoodsDetailCodeRequest request = new CollectiveShopGoodsDetailCodeRequest();
				request.setToken(currentUser.getToken());
				request.setId(mTargetId);

				Message message = Message.obtain();
				message.what = GET_GOODS_DETAIL_REQUEST_CODE;
				try {
					CollectiveShopGoodsDetailCodeResponse response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(request);
					message.obj = response;
				} catch (HttpApiException e) {
					e.printStackTrace();
					message.obj = getString(R.string.network_occur_error);
				}
				handler.sendMessage(message);
			} else {
				CollectiveShopGoodsDetailRequest request = new CollectiveShopGoodsDetailRequest();
				request.setToken(currentUser.getToken());
				request.setId(mTargetId);
				try {
					responseGoodsDetail = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(request);

					Message msg = Message.obtain();
					// A null response, a missing or non-zero code, and a thrown exception each get
					// their own message code.
					if (responseGoodsDetail != null) {
						if (responseGoodsDetail.getCode() != null
								&& responseGoodsDetail.getCode().intValue() == 0) {
							msg.what = GET_GOODS_DETAIL_REQUEST_SUCCESS;
						} else {
							msg.what = GET_GOODS_DETAIL_REQUEST_FAILED;
							msg.obj = responseGoodsDetail.getMsg();
						}
					} else {
						msg.what = GET_GOODS_DETAIL_REQUEST_NULL_POINT;
						msg.obj = getString(R.string.network_occur_error);
					}
					handler.sendMessage(msg);
				} catch (HttpApiException e) {
					e.printStackTrace();
					Message errorMsg = Message.obtain();
					errorMsg.what = GET_GOODS_DETAIL_REQUEST_EXCEPTION;
					errorMsg.obj = getString(R.string.network_occur_error);
					handler.sendMessage(errorMsg);
				}
			}
		}
	};

	/** 查询评论 **/
	private Runnable httpRunnableComment = new Runnable() {

		@Override
		public void run() {
			// Always asks for page 1 with 10 comments.
			CommentRequest request = new CommentRequest();
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setToken(currentUser.getToken());
			request.setId(mTargetId);
			request.setPageLen(10);
			request.setPageNo(1);
			try {
				responseComment = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
				Message msg = Message.obtain();
				if (responseComment != null) {
					if (responseComment.getCode() != null
							&& responseComment.getCode().intValue() == 0) {
						// The picture download runs here on the worker thread, before the success
						// message, so mSavePath is set for sharing. A failed download does not
						// fail the comment load.
						setPic();
						msg.what = GET_COMMENT_REQUEST_SUCCESS;
					} else {
						msg.what = GET_COMMENT_REQUEST_FAILED;
					}
				} else {
					msg.what = GET_COMMENT_REQUEST_NULL_POINT;
				}
				handler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message errorMsg = Message.obtain();
				errorMsg.what = GET_COMMENT_REQUEST_EXCEPTION;
				handler.sendMessage(errorMsg);
			}

		}
	};

	/** 关注 **/
	private Runnable httpRunnableAttention = new Runnable() {
		@Override
		public void run() {
			AttentionRequest request = new AttentionRequest();
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setToken(currentUser.getToken());
			request.setId(mTargetId);
			try {
				responseAttention = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
				Message msg = Message.obtain();
				// A null response is reported with the exception code, the same way as a thrown
				// HttpApiException.
				if (responseAttention != null) {
					if (responseAttention.getCode() != null
							&& responseAttention.getCode().intValue() == 0) {
						msg.what = DO_ATTENTION_REQUEST_SUCCESS;
					} else {
						msg.what = DO_ATTENTION_REQUEST_FAILED;
					}
				} else {
					msg.what = DO_ATTENTION_REQUEST_EXCEPTION;
				}
				handler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message errorMsg = Message.obtain();
				errorMsg.what = DO_ATTENTION_REQUEST_EXCEPTION;
				handler.sendMessage(errorMsg);
			}

		}
	};

	/** 取关 **/
	private Runnable httpRunnableCancelAttention = new Runnable() {
		@Override
		public void run() {
			CancelAttentionRequest request = new CancelAttentionRequest();
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setToken(currentUser.getToken());
			request.setId(mTargetId);
			try {
				responseCancelAttention = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
				Message msg = Message.obtain();
				// As with following, a null response is reported with the exception code.
				if (responseCancelAttention != null) {
					if (responseCancelAttention.getCode() != null
							&& responseCancelAttention.getCode().intValue() == 0) {
						msg.what = DO_CANCEL_ATTENTION_REQUEST_SUCCESS;
					} else {
						msg.what = DO_CANCEL_ATTENTION_REQUEST_FAILED;
					}
				} else {
					msg.what = DO_CANCEL_ATTENTION_REQUEST_EXCEPTION;
				}
				handler.sendMessage(msg);

			} catch (HttpApiException e) {
				e.printStackTrace();
				Message errorMsg = Message.obtain();
				errorMsg.what = DO_CANCEL_ATTENTION_REQUEST_EXCEPTION;
				handler.sendMessage(errorMsg);
			}

		}
	};

	/**
	 * 刷新ui
	 */
	private void refreshUiByAttention() {
		if (mConcernsFlag == 1) {
			mConcernsFlag = 0;
		} else {
			mConcernsFlag = 1;
		}
		btnBuyNow.setClickable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	Util.OnClickTwoBtnDialogListener onClickTwoBtnDIalogListener = new Util.OnClickTwoBtnDialogListener() {

		@Override
		public void onClickBtn1() {
			// Closes the screen only while mDialog is showing. The second button retries the
			// detail fetch after 500 ms.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				finish();
			}
		}

		@Override
		public void onClickBtn2() {
			handler.postDelayed(new Runnable() {
				public void run() {
					new Thread(httpRunnable).start();
				}
			}, 500);
		}
	};

	private void init() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
	}

	private void getParameter() {
		// The starting intent must carry extras with targetId. TYPE may be absent, which leaves
		// code null and selects the plain detail request.
		Bundle bundle = getIntent().getExtras();
		mTargetId = bundle.getString("targetId");
		code = bundle.getString("TYPE");
	}

	private void setNoIMGFlag() {
		// 判断是否设置无图模式
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(),
				KEY_NO_IMG);
		// On Wi-Fi the picture header is always enabled. Off Wi-Fi, a KEY_NO_IMG preference of "1"
		// disables it and any other value enables it.
		boolean wifiControl = Util.isWifiConnected(mContext);
		if (wifiControl) {
			mNoIMGFlag = 1;
		} else if ("1".equals(temp)) {
			mNoIMGFlag = 0;
		} else {
			mNoIMGFlag = 1;
		}
	}

	private void popupDialog() {
		// Posted to the handler, so any message case can call it. An earlier dialog is dismissed
		// and replaced by the new one.
		handler.post(new Runnable() {
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				mDialog = new JfslAlertDialog(mContext)
						.setTitle(getString(R.string.confirm_title))
						.setMessage("获取数据失败，是否重试")
						.setPositiveButtonClickListener("返回",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mDialog != null
												&& mDialog.isShowing()) {
											mDialog.dismiss();
											finish();
										}
									}
								})
						.setNegativeButtonClickListener("重试",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Retry reruns the full detail fetch after 500 ms, which
										// chains on to comments and the picture again.
										handler.postDelayed(new Runnable() {
											public void run() {
												new Thread(httpRunnable)
														.start();
											}
										}, 500);
									}
								});
				mDialog.show();
			}
		});
	}

	private void setPic() {
		// Scales to the device width and keeps the aspect ratio, so a 400x300 picture on a
		// 720-pixel-wide device becomes 720x540. A zero bitmap width leaves the height at 0.
		boolean isSucessful = downloadImg(mData.getPicUrl());
		if (isSucessful) {
			int mZoomBitmapWidth = 0;
			int mZoomBitmapHeighet = 0;
			image = new ImageView(getApplicationContext());
			Drawable drawable = new BitmapDrawable(mSavePath);
			int bitmapWidth = drawable.getIntrinsicWidth();
			int bitmapHeight = drawable.getIntrinsicHeight();
			Util.setDeviceWidthHeight(CollectiveShopDetailActivity.this);
			mZoomBitmapWidth = Util.getDeviceWidth();
			if (bitmapWidth != 0) {
				mZoomBitmapHeighet = (mZoomBitmapWidth * bitmapHeight)
						/ bitmapWidth;
			}
			image.setBackgroundDrawable(drawable);
			FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(
					mZoomBitmapWidth, mZoomBitmapHeighet);
			flLp.gravity = Gravity.CENTER;
			image.setLayoutParams(flLp);

			// 图文详情View
			tView = new TextView(getApplicationContext());
			FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			llLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			tView.setLayoutParams(llLayoutParams);
		}
	}

	private void _setPic() {
		// Replaces _image on each call. The list header keeps the view that was added on the first
		// build.
		_image = new AsyncImageView(getApplicationContext());
		_image.setOnFinishListener(new AsyncImageView.OnFinishListener() {

			@Override
			public void onFinish(View view, Bitmap bitmap) {
				int mZoomBitmapWidth = 0;
				int mZoomBitmapHeighet = 0;
				
				// Uses the same width scaling as setPic, applied to the loaded bitmap. tView is
				// recreated and GET_PIC_REQUEST is posted only after sizing, so the list gets the
				// sized picture.
				Drawable drawable = new BitmapDrawable(bitmap);
				int bitmapWidth = drawable.getIntrinsicWidth();
				int bitmapHeight = drawable.getIntrinsicHeight();
				Util.setDeviceWidthHeight(CollectiveShopDetailActivity.this);
				mZoomBitmapWidth = Util.getDeviceWidth();
				if (bitmapWidth != 0) {
					mZoomBitmapHeighet = (mZoomBitmapWidth * bitmapHeight)
							/ bitmapWidth;
				}
				_image.setBackgroundDrawable(drawable);
				FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(
						mZoomBitmapWidth, mZoomBitmapHeighet);
				flLp.gravity = Gravity.CENTER;
				_image.setLayoutParams(flLp);

				// 图文详情View
				tView = new TextView(getApplicationContext());
				FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				llLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				tView.setLayoutParams(llLayoutParams);
				
				handler.sendEmptyMessage(GET_PIC_REQUEST);
			}
		});
		_image.display(mData.getPicUrl());
	}

	/**
	 * 图文详情
	 */
	private JfslOnClickListener graphicsOnClickListener = new JfslOnClickListener(
			this) {
		@Override
		public void afterClick(View v) {

			Intent intent = new Intent();
			// onActivityResult handles result code 10 with a concernsFlag extra from this page.
			intent.setClass(mContext, CollDetialWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("KEY_URL", mData.getTargetUrl());
			bundle.putString("title", "图文详情");
			bundle.putString("targetId", mTargetId);
			intent.putExtra("collDetailData", mData);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
		}
	};

	/**
	 * 查看全部评论
	 */
	private JfslOnClickListener allCommentOnClickListener = new JfslOnClickListener(
			this) {
		@Override
		public void afterClick(View v) {
			Intent intent = new Intent();
			// onActivityResult refetches comments on result code 20 when refreshCommentFlg is set.
			intent.setClass(mContext, CollectiveShopCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", mTargetId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
		}
	};

	/**
	 * Menu MenuItem 点击事件
	 */
	private JfslOnClickListener onClickMenuItem = new JfslOnClickListener(this) {

		@Override
		public void afterClick(View view) {
			// A click with no popup open does nothing.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			} else {
				return;
			}
			int tag = (Integer) view.getTag();
			switch (tag) {
			case TAG_RETRANSMISSION:
				// 分享
				Intent intent = new Intent(view.getContext(),
						ServiceShareActivity.class);
				Bundle bundle = new Bundle();
				// mSavePath is null until downloadImg has worked out a path.
				bundle.putString("IMG_PATH", mSavePath);
				bundle.putString("TITLE",
						mData.getTitle());
				bundle.putInt("TYPE", 1);
				bundle.putString("IMG_URL",
						mData.getPicUrl());
				bundle.putString("URL",
						mData.getTargetUrl());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.popup_enter,
						R.anim.popup_exit);
				break;
			case TAG_COLLECT:
				// 收藏
				new Thread() {

					@Override
					public void run() {
						
						DiscountCollectAddRequest request = new DiscountCollectAddRequest();
						User currentUser = ((JfslApplication) getApplicationContext())
								.getCurrentUser();
						request.setToken(currentUser.getToken());
						request.setId(mTargetId);
						// The same "2" is passed as TYPE to the order screen.
						request.setType("2");
						// Obtained from the handler, so the response, or null on failure, is
						// handled in the REQUEST_COLLECT_ADD case.
						Message message = handler
								.obtainMessage(REQUEST_COLLECT_ADD);

						try {
							DiscountCollectAddResponse response = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(request);
							message.obj = response;

						} catch (HttpApiException e) {
							message.obj = null;
							e.printStackTrace();
						}
						handler.sendMessage(message);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 立即参加
	 */
	private JfslOnClickListener onClickBuyNowListener = new JfslOnClickListener(this) {

		public void afterClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CollectiveShopDetailActivity.this,
					DiscountOrderActivity.class);
			// Only running items can be joined. A limit count of 0 shows a sold-out toast;
			// otherwise the item needs a positive price and a non-empty title before the order
			// screen opens.
			String key = mData.getState();
			if("doing".equals(key)){
				if(mData.getLimitCount() == 0){
					//宝贝被抢完提示
					Util.toastMessage(CollectiveShopDetailActivity.this, "宝贝都被抢光了，下次再来吧！", Toast.LENGTH_LONG);
					
				}else if (mData.getPrice() > 0 && mData.getTitle().length() > 0) {
					Bundle bundle = new Bundle();
					DiscountDetail mDataTemp = new DiscountDetail();
					mDataTemp.setDiscountPrice(mData.getPrice());
					mDataTemp.setCount(mData.getCount());
					mDataTemp.setGoodscount(99);
					mDataTemp.setTitle(mData.getTitle());
					mDataTemp.setImgUrl(mData.getPicUrl());
					mDataTemp.setTargetUrl(mData.getTargetUrl());
					// Integer.parseInt throws NumberFormatException when targetId is not numeric.
					mDataTemp.setId(Integer.parseInt(mTargetId));
					mDataTemp.setLimitCount(mData.getLimitCount());
					bundle.putSerializable("DATA", mDataTemp);
					bundle.putBoolean("IS_LIST", false);
					// 集体购
					bundle.putString("TYPE", "2");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else if("prepare".equals(key)){
				// The flag is flipped before sending and the update dialog is shown. On success
				// the handler's detail refetch sets the flag and button from the server.
				if (mConcernsFlag == 0) {
					// 关注
					mConcernsFlag = 1;
					mDialogUpdate.show();
					new Thread(httpRunnableAttention).start();
				} else if (mConcernsFlag == 1) {
					// 取消关注
					mConcernsFlag = 0;
					mDialogUpdate.show();
					new Thread(httpRunnableCancelAttention).start();
				}
			}else if("end".equals(key)){
			}
		}
	};

	/**
	 * 页面back行为
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key down only. Every back key event is consumed; other keys reach the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, CollShoppingMainActivity.class);
			// The result code is isChangeFocus, 0 or 1, and tells the list screen whether the
			// follow state changed; the list of group buys is shown again.
			setResult(isChangeFocus, intent);
			startActivity(intent);
			finish();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	/**
	 * title返回按键点击事件
	 */
	@Override
	public void onClickBackButton() {
		// Does the same as the back key: returns isChangeFocus as the result and opens the list
		// screen before the base class handles back.
		Intent intent = new Intent(this, CollShoppingMainActivity.class);
		setResult(isChangeFocus, intent);
		startActivity(intent);
		super.onClickBackButton();
	}
	
	
	/**
	 * 保存浏览记录
	 */
	private void saveBrowserHistoryData() {
		// mTargetId must be numeric; it is parsed and then turned back into a string. The picture
		// URL is stored as both the local path and the URL, and the record type is 1.
		int target_id = Integer.valueOf(mTargetId);
		String img_url = mData.getPicUrl();
		String title = mData.getTitle();
		float price = mData.getPrice();
		User currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		int type = 1;	// 类型 区分用
		int user_id = currentUser.getUserId();
		String district_id = currentUser.getDistrictId();
		
		// 本地数据库处理
		BrowseHistoryDataControl browseHistory = new BrowseHistoryDataControl(
        		this);

        BrowseHistory bh = new  BrowseHistory();
        bh.setTarget_id(String.valueOf(target_id));
        bh.setImg_local_path(img_url);
        bh.setImg_url(img_url);
        bh.setTitle(title);
        bh.setPrice(String.valueOf(price));
        bh.setType(String.valueOf(type));
        bh.setUser_id(user_id);
        bh.setDistrict_id(district_id);
        
        // 插入/更新数据
        browseHistory.insertBrowseHistory(bh);
	}
	
}
