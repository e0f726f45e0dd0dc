/*
 * Shows one help request and its comments, and lets the user comment, reply, delete their own
 * comments, call or message the author, or play an attached voice clip. onCreate checks the
 * network, wires the views and registers a refresh receiver, then requestData starts a background
 * detail request. On success mHandler starts the first comment page, and its result fills
 * mDataComm and calls refreshView, which builds the detail and comment list. Every network call
 * runs on a plain Thread and reports back through mHandler or mHandler.post, so all view changes
 * happen on the main thread. pageNo, total, mDataComm and mTmpComm are shared between these
 * threads and the handler.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.HelpDetailPageAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.HelpMeEvaluateListItem;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.api.model.HelpMeVoiceList;
import com.neusoft.jfsl.api.request.HelpMeComAddRequest;
import com.neusoft.jfsl.api.request.HelpMeComDelRequest;
import com.neusoft.jfsl.api.request.HelpMeDetailRequest;
import com.neusoft.jfsl.api.request.HelpMeEvaluateListRequest;
import com.neusoft.jfsl.api.response.HelpMeComAddResponse;
import com.neusoft.jfsl.api.response.HelpMeComDelResponse;
import com.neusoft.jfsl.api.response.HelpMeDetailResponse;
import com.neusoft.jfsl.api.response.HelpMeEvaluateListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.MediaManager;
import com.neusoft.jfsl.utils.OnStateListener;
import com.neusoft.jfsl.utils.RecordManager;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.DrawableCenterTextView;
import com.neusoft.jfsl.view.FormatTextView;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Also serves as the click listener for the load-more, close-editor and send-comment views
 * dispatched in onClick.
 */
public class ServiceHelpMeDetailActivity extends TitleActivity implements
		View.OnClickListener {
	/**
	 * These codes share one Handler with MSG_SHOW_WAIT_DIALOG (0) and
	 * REQUEST_GET_COMMENTLIST_SUCCESS (1), so every value must stay distinct.
	 */
	private final static int REQUEST_FAILED = 3;
	private final static int REQUEST_SUCCESS = 2;
	private final static int REQUEST_UPDATE_SUCCESS = 6;
	private final static int REQUEST_UPDATE_FAILED = 7;
	private TitleBarView mTitleBar;
	private LinearLayout parent;
	private TextView typeImg;
	private ViewPager contentImg;
	private DrawableCenterTextView sendMsg, sendTel;
	private FormatTextView contentTxt;
	private TextView contactCout, voiceDuration;
	private ListView listView;
	private TextView noComment, time, personName;
	private ImageView head;
	private RelativeLayout authorLayout, voiceLayout;
	private LinearLayout deliverComLayout;
	private EditText sndCmtContent;
	private DrawableCenterTextView reviewCountTxt;
	private ViewGroup viewPoints;
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	private CommentAdapter adapter;
	/**
	 * Aid, headUrl and phoneNumber come from the launching intent. ClientId comes from the detail
	 * response. subfix holds the "回复:nickname" reply prefix, or "" for a top-level comment.
	 */
	private String Aid = "", phoneNumber, ClientId, headUrl, subfix = "";
	private ImageView[] imageViews;
	private HelpDetailPageAdapter ContentViewPageAdapter;
	private User currentUser = null;
	private static final int MSG_SHOW_WAIT_DIALOG = 0;
	private static final int REQUEST_GET_COMMENTLIST_SUCCESS = 1;
	/**
	 * Both lists are filled on the detail request thread and read by refreshView only after
	 * REQUEST_SUCCESS has led to a comment page result.
	 */
	private ArrayList<HelpMePicList> PicUrlList;
	private ArrayList<HelpMeVoiceList> voiceList;
	/**
	 * Set only when a voice clip was not yet on disk, so cancelling the loading dialog can delete
	 * the partial file.
	 */
	private String downloadMediaLocalPath;
	private Dialog mDialog;
	/**
	 * 查看详情传过来的变量，去查询用的
	 * */
	private HelpMeDetailRequest request = new HelpMeDetailRequest();
	/**
	 * 详情回来的变量，展示用
	 * */
	private int State, Mobipub, ContactCount,expire;
	private String CurrentTimestamp, CreateTime, DeadLine, Content;
	/**
	 * Checked in the REQUEST_UPDATE_SUCCESS case: 1 relabels the item as solved, and 2 closes the
	 * screen.
	 */
	private int updateType = 0;
	/**
	 * Device height in pixels; initView uses half of it for the picture pager.
	 */
	private int dH = 0;
	/**
	 * True when the launching intent marks this as the user's own post; call and message then only
	 * show a notice.
	 */
	private boolean isEdit = false;
	/**
	 * Comments shown by the list. The adapter reads this list directly, so it must change only on
	 * the main thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<HelpMeEvaluateListItem> mDataComm = new ArrayList<HelpMeEvaluateListItem>();
	/**
	 * Last fetched page, handed from the comment thread to the handler and nulled once merged so
	 * it cannot be added twice.
	 */
	private ArrayList<HelpMeEvaluateListItem> mTmpComm;
	/**
	 * total is the server's comment count, used for the load-more check and returned to the
	 * caller. pageNo is the 1-based page the next comment request asks for.
	 */
	private int total = 0, pageNo = 1;
	private JfslAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		Aid = getIntent().getExtras().getString("Aid");
		isEdit = getIntent().getBooleanExtra("edit", false);
		headUrl = getIntent().getExtras().getString("FigureUrl");
		phoneNumber = getIntent().getExtras().getString("phone");
		setContentView(R.layout.help_me_detail);
		// Without a network the screen closes at once, so no receiver is registered on that path.
		if (!Util.isNetworkActive(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {

			mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
			mTitleBar.setBackButton();
			mTitleBar.setListener(this);
			mTitleBar.setTitle("信息详情");
			parent = (LinearLayout) findViewById(R.id.parent);
			typeImg = (TextView) findViewById(R.id.help_type);
			contentTxt = (FormatTextView) findViewById(R.id.content_txt);
			contentImg = (ViewPager) findViewById(R.id.content_img);
			contactCout = (TextView) findViewById(R.id.contact_count);
			listView = (ListView) findViewById(R.id.lv_contact);
			noComment = (TextView) findViewById(R.id.no_comment);
			authorLayout = (RelativeLayout) findViewById(R.id.author_layout);
			head = (ImageView) findViewById(R.id.head_photo);
			personName = (TextView) findViewById(R.id.user_name);
			personName.setText(getIntent().getStringExtra("userName"));
			time = (TextView) findViewById(R.id.distrubute_time);
			authorLayout = (RelativeLayout) findViewById(R.id.author_layout);
			deliverComLayout = (LinearLayout) findViewById(R.id.edit_layout);
			sndCmtContent = (EditText) findViewById(R.id.comment_edit);
			findViewById(R.id.send_comment).setOnClickListener(this);
			bottom_menu = (LinearLayout) findViewById(R.id.bottom_menu);
			reviewCountTxt = (DrawableCenterTextView) findViewById(R.id.ReviewCount);
			// Opens the editor for a top-level comment. Clearing subfix drops any earlier reply
			// target, and the bottom menu is hidden while the editor is shown.
			reviewCountTxt.setOnClickListener(new JfslOnClickListener(this) {
				
				@Override
				protected void afterClick(View view) {
					sndCmtContent.setText("");
					deliverComLayout.setVisibility(View.VISIBLE);
					sndCmtContent.setFocusable(true);
					sndCmtContent.setFocusableInTouchMode(true);
					sndCmtContent.requestFocus();
					InputMethodManager inputManager =   
				            (InputMethodManager)sndCmtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.showSoftInput(sndCmtContent, 0);
					subfix = "";
					bottom_menu.setVisibility(View.GONE);
				}
			});
			sendTel = (DrawableCenterTextView) findViewById(R.id.call_him);
			// Own posts and posts whose author hid the number (Mobipub == 0) only show a notice.
			// Otherwise ACTION_DIAL opens the dialer with the number filled in, without placing
			// the call.
			sendTel.setOnClickListener(new JfslOnClickListener(ServiceHelpMeDetailActivity.this) {
					
					@Override
					protected void afterClick(View view) {
						if (isEdit) {
							showDialog("这是您自己发布内容");
						} else if (Mobipub == 0) {
							showDialog("该用户未公开自己的电话，试试站内消息联系他吧");
						} else {
							if (phoneNumber != null && !"".equals(phoneNumber)) {
								Intent intent =new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNumber)); 
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								Util.toastMessage(
										ServiceHelpMeDetailActivity.this,
										getResources().getString(
												R.string.get_user_phone_error),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
			sendMsg = (DrawableCenterTextView) findViewById(R.id.message_him);
			// ClientId must be a numeric string, because Integer.valueOf parses it for the chat
			// screen's TargetClientId extra.
			sendMsg.setOnClickListener(new JfslOnClickListener(this) {
				
				@Override
				protected void afterClick(View view) {
					if (isEdit) {
						showDialog("这是您自己发布的内容");
					} else {
						if (ClientId != null && !"".equals(ClientId)) {
							Intent intent = new Intent(
									ServiceHelpMeDetailActivity.this,
									NeighborPrivateChatActivity.class);
							intent.putExtra("TargetClientId",
									Integer.valueOf(ClientId));
							intent.putExtra("from", "Help");
							intent.putExtra("content", "回复我的主题：" + Content);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						} else {
							showDialog("发生了点错误，暂时无法与对方通过站内消息取得联系了");
						}
					}
				}
			});
			findViewById(R.id.icon_back).setOnClickListener(this);
			authorLayout.setVisibility(View.VISIBLE);
			bottom_menu.setVisibility(View.VISIBLE);
			deliverComLayout.setVisibility(View.GONE);
			voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
			voiceDuration = (TextView) findViewById(R.id.voice_duration);
			// Registered here and unregistered in onDestroy, so a release broadcast for this Aid
			// reloads the detail while the screen exists.
			mBroadcastReceiver = new RefreshBroadcastReceiver();
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("broad_release_success");
			registerReceiver(mBroadcastReceiver, mIntentFilter);
			// The progress dialog is shown through the handler, and the content stays hidden until
			// refreshView makes parent visible.
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
			parent.setVisibility(View.GONE);
			requestData();

			dH = Util.getDeviceHeight(); // 得到设备的高度
			initHead();
			initView();
		}

	}
	/**
	 * Sizes the picture pager to full width and half the device height, for example 1920 px gives
	 * 960 px.
	 */
	private void initView()
	{
		android.widget.FrameLayout.LayoutParams params= new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, dH/2);
		contentImg.setLayoutParams(params);
	}
	/**
	 * Loads the author avatar from headUrl with caching and rounding, and shows the default avatar
	 * while loading or when the URL is empty.
	 */
	private void initHead() {
		DisplayImageOptions smallOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		ImageLoader smallImageLoader = ImageLoader.getInstance();
		SmallPicDisplayListener mSmallPicDisplayListener = new SmallPicDisplayListener();
		smallImageLoader.displayImage(headUrl, head, smallOptions,
				mSmallPicDisplayListener);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the no-network path in onCreate, where the receiver was never
		// created or registered.
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Fills the shared detail request with the current token and Aid, then runs mHttpRunnable off
	 * the main thread. It is called again by the refresh receiver.
	 */
	private void requestData() {
		request.setToken(currentUser.getToken());
		request.setAid(Aid);
		new Thread(mHttpRunnable).start();

	}

	/**
	 * Runs on a worker thread. It stores the response fields in activity fields before posting
	 * REQUEST_SUCCESS, so the handler only reads them after they are set.
	 */
	Runnable mHttpRunnable = new Runnable() {

		@Override
		public void run() {

			// 网络访问
			HelpMeDetailResponse response;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);

				// A null response goes to REQUEST_FAILED, which closes the dialog and finishes the
				// activity. A negative code shows the server message and then does the same.
				if (response == null) {
					mHandler.sendEmptyMessage(REQUEST_FAILED);
				} else if (response.getCode().intValue() < 0) {
					final String value = response.getMsg();
					mHandler.post(new Runnable() {
						public void run() {
							Util.toastMessage(
									ServiceHelpMeDetailActivity.this, value,
									Toast.LENGTH_LONG);
						}
					});
					mHandler.sendEmptyMessage(REQUEST_FAILED);

				} else

				{
					// getState and getExpire are parsed with Integer.valueOf, so a non-numeric
					// value throws here and none of the fields below are set.
					State = Integer.valueOf(response.getState());
					expire = Integer.valueOf(response.getExpire());
					CurrentTimestamp = response.getCurrentTimestamp();
					CreateTime = response.getCreateTime();
					DeadLine = response.getDeadLine();
					Content = response.getContent();
					PicUrlList = response.getPicList();
					voiceList = response.getVoiceList();
					Mobipub = response.getMobipub();
					ClientId = response.getClientId();
					ContactCount = response.getContactCount();
					// Success does not draw anything yet. The handler first fetches comment page
					// pageNo, and refreshView runs when that page arrives.
					mHandler.sendEmptyMessage(REQUEST_SUCCESS);
				}
			} catch (HttpApiException e) {
				// The exception path sends REQUEST_FAILED with no obj, so the handler shows no
				// toast and simply closes the screen.
				Message m = Message.obtain();
				m.arg1 = REQUEST_FAILED;
				m.what = REQUEST_FAILED;
				mHandler.sendMessage(m);

			}
		}

	};

	/**
	 * Shows a cancelable loading dialog for a voice download. Cancelling it calls dismiss(true),
	 * which also deletes the unfinished file.
	 */
	private void showLoading() {

		mDialog = new Dialog(this, R.style.theme_dialog_alert);
		mDialog.setContentView(R.layout.custom_progress);
		mDialog.setCancelable(true);
		mDialog.show();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss(true);
			}
		});

	}

	/**
	 * Removes the file at downloadMediaLocalPath when isDel is true and that path is set.
	 */
	private void dismiss(boolean isDel) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (isDel && downloadMediaLocalPath != null) {
			File file = new File(downloadMediaLocalPath);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	OnStateListener onDownloadFileFileStateListener = new OnStateListener() {
		@Override
		public void onState(int error, String value) {

		}
	};

	/**
	 * Draws the detail once its fields and the first comment page are in place, then sizes the
	 * comment list to its full content height.
	 */
	private void refreshView() {
		parent.setVisibility(View.VISIBLE);
		// Expiry wins over state: expire == 2 shows the grey expired label even if State is 1.
		// Otherwise State 1 shows green solved, and any other value shows red.
		if (2==expire) {
			typeImg.setBackgroundColor(Color.rgb(164, 164, 164));
			typeImg.setText("已过期");
		} else if (1 == State) {
			typeImg.setBackgroundColor(Color.rgb(76, 217, 100));
			typeImg.setText("已解决");
		} else {
			typeImg.setBackgroundColor(Color.rgb(255, 115, 115));
			typeImg.setText("待帮助");
		}
		// Eight leading spaces give the first line of the text an indent.
		contentTxt.setText("        " + Content);
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
		// With pictures, the pager gets one page per entry and one indicator dot each; old dots
		// are removed first because refreshView can run more than once.
		if (PicUrlList != null && PicUrlList.size() != 0) {
			ContentViewPageAdapter = new HelpDetailPageAdapter(this, PicUrlList);
			contentImg.setVisibility(View.VISIBLE);
			contentImg.setAdapter(ContentViewPageAdapter);
			contentImg.setOnPageChangeListener(pageChangeListener);
			findViewById(R.id.content_img_layout).setVisibility(View.VISIBLE);
			viewPoints.removeAllViews();
			initPointView();
		} else {
			contentImg.setVisibility(View.GONE);
			findViewById(R.id.content_img_layout).setVisibility(View.GONE);
		}
		// Only the first voice entry is used. Its size is shown with the seconds unit, and tapping
		// the layout downloads and plays its URL.
		if (voiceList != null && voiceList.size() != 0) {
			voiceLayout.setVisibility(View.VISIBLE);
			voiceDuration.setText(voiceList.get(0).getSize()
					+ getString(R.string.seconds_unti));
			final MediaManager mRecorder = MediaManager.getInstance();
			voiceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Util
							.isNetworkActive(ServiceHelpMeDetailActivity.this
									.getApplicationContext())) {
						Toast.makeText(
								ServiceHelpMeDetailActivity.this
										.getApplicationContext(),
								getString(R.string.network_is_invalid),
								Toast.LENGTH_SHORT).show();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					} else {

						// The cache file is named after Aid, so a clip already saved at this path
						// skips the loading dialog.
						String localPath = Constants.LOCAL_FOLDER_PATH
								+ "help_voice/" + Aid + ".amr";
						File file = new File(localPath);
						if (!file.exists()) {
							showLoading();
							downloadMediaLocalPath = localPath;
						}
						RecordManager rcm = new RecordManager();
						rcm.setDownloadFileServerUrl(voiceList.get(0).getUrl());
						// When the download reports back, the returned value is passed to
						// doPlayVoice and the dialog is closed without deleting the file.
						rcm.setDownloadFileFileStateListener(new OnStateListener() {

							@Override
							public void onState(int error, String value) {
								Log.e("FileDownloader:", "error:" + error + ","
										+ value);
								mRecorder.doPlayVoice(value);
								dismiss(false);
							}
						});
						rcm.downloadFileAndPlay(Aid);
					}

				}
			});
		} else {
			voiceLayout.setVisibility(View.GONE);
		}
		// The time label shows only when DeadLine is non-empty, but its text is computed from
		// CurrentTimestamp and CreateTime.
		if (DeadLine != null && !DeadLine.equals("")) {
			String delay = Util.calculateTime(this, CurrentTimestamp,
					CreateTime);
			time.setText(delay + getString(R.string.destrubte));
		} else {
			time.setVisibility(View.GONE);
		}
		contactCout.setText(ContactCount + "");
		// Measures every row with unspecified specs and sums the heights, so the list can show all
		// rows inside the outer scrolling layout.
		int perHeight = 0, totalHeight = 0;
		if (mDataComm != null && mDataComm.size() != 0) {
			noComment.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new CommentAdapter(this, listView);
			listView.setAdapter(adapter);

			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
				perHeight = listItem.getMeasuredHeight();
				totalHeight += listItem.getMeasuredHeight();

			}
			Log.e("helpdetail", "perHeight:" + perHeight + ",totalHeight="
					+ totalHeight);
			// One pixel per row is subtracted; three rows of 120 px give 360 - 3 = 357 px.
			listView.getLayoutParams().height = totalHeight
					- adapter.getCount();

			// Load more is offered only while the server total exceeds the comments held, for
			// example total 25 with 20 loaded.
			if (total > mDataComm.size()) {
				findViewById(R.id.load_more).setVisibility(View.VISIBLE);
				findViewById(R.id.load_more).setOnClickListener(this);
			} else {
				findViewById(R.id.load_more).setVisibility(View.GONE);
			}
		} else {
			noComment.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.load_more).setVisibility(View.GONE);
		}

	}

	/**
	 * Creates one indicator per picture, in page order, so imageViews[i] matches pager page i;
	 * page 0 starts focused.
	 */
	private void initPointView() {
		imageViews = new ImageView[PicUrlList.size()];
		for (int i = 0; i < PicUrlList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 0, 5, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setImageResource(R.drawable.page_indicator);
			}
			viewPoints.addView(imageViews[i]);
		}
	}

	/**
	 * Alias for the activity instance, used by the back handlers.
	 */
	private ServiceHelpMeDetailActivity _this = ServiceHelpMeDetailActivity.this;

	/**
	 * The title-bar back button and the system back key both return the current comment total as
	 * "Total" with RESULT_OK.
	 */
	@Override
	public void onClickBackButton() {
		Intent aintent = new Intent(_this, ServiceHelpMeActivity.class);
		aintent.putExtra("Total", total);
		_this.setResult(RESULT_OK, aintent);
		_this.finish();
	}

	@Override
	public void onBackPressed() {
		Intent aintent = new Intent(_this, ServiceHelpMeActivity.class);
		aintent.putExtra("Total", total);
		_this.setResult(RESULT_OK, aintent);
		_this.finish();
	}

	/**
	 * Releases the shared media player so voice playback stops when the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MediaManager.getInstance().releaseMedia();
	}

	/**
	 * ListView 适配器
	 * */
	public class CommentAdapter extends BaseAdapter {

		private Context mContext = null;
		private LayoutInflater mInflater = null;

		private DisplayImageOptions smallOptions;
		private ImageLoader smallImageLoader;

		private SmallPicDisplayListener mSmallPicDisplayListener;

		/**
		 * Each adapter builds rounded-avatar display options and its own listener, so its fade-in
		 * memory starts empty.
		 */
		public CommentAdapter(Context context, ListView listView) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			smallOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			smallImageLoader = ImageLoader.getInstance();
			mSmallPicDisplayListener = new SmallPicDisplayListener();

		}

		@Override
		public int getCount() {
			// Counts straight from the activity's mDataComm, so the list reflects that list's
			// changes only after notifyDataSetChanged.
			return mDataComm.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataComm.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows are reused, so every field and the click listener below are reset for
			// the new position.
			if (convertView == null) {
				/** 根据自定义的item布局加载布局 */
				convertView = mInflater.inflate(R.layout.help_comment_item,
						null);
			}
			convertView.setTag(position);
			ImageView head = (ImageView) convertView
					.findViewById(R.id.head_photo);
			TextView name = (TextView) convertView
					.findViewById(R.id.user_name);
			name.setText(mDataComm.get(position).getNickName());
			TextView timeAtype = (TextView) convertView
					.findViewById(R.id.distrubute_time);
			// Age of the comment is computed against sendTime, the server time from the latest
			// comment response, then "前" is appended.
			String delay = Util.calculateTime(
					ServiceHelpMeDetailActivity.this, sendTime, mDataComm
							.get(position).getTime());
			timeAtype.setText(delay + "前");
			TextView cmtDetail = (TextView) convertView
					.findViewById(R.id.comment_detail);
			cmtDetail.setText(mDataComm.get(position).getContent());
			convertView.setOnClickListener(new JfslOnClickListener(mContext) {
				
				@Override
				protected void afterClick(View view) {
					// The comment's userId string is compared with the current user's numeric id
					// as a string. Own comments open the delete prompt; others open the reply
					// editor.
					if (mDataComm.get(position).getUserId().equals(String.valueOf(currentUser.getUserId()))) {
						showDelDialog(position);
					}else{
						deliverComLayout.setVisibility(View.VISIBLE);
						bottom_menu.setVisibility(View.GONE);
						sndCmtContent.setText("");
						sndCmtContent.setHint("回复:"+mDataComm.get(position).getNickName());
						// subfix is sent ahead of the text. Replying to nickname "abc" with "ok"
						// posts "回复:abc: ok".
						subfix = "回复:"+mDataComm.get(position).getNickName();
					}
				}
			});

			// The avatar loads into the row's head view, with the default avatar while loading.
			smallImageLoader.displayImage(mDataComm.get(position)
					.getFigureUrl(), head, smallOptions,
					mSmallPicDisplayListener);

			return convertView;
		}

		/**
		 * Draws the loaded avatar as a rounded background and fades it in only the first time a
		 * URI is shown by this listener.
		 */
		private class SmallPicDisplayListener extends
				SimpleImageLoadingListener {
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView
							.setBackgroundDrawable(new BitmapDrawable(Util
									.toRoundCorner(loadedImage, 90)));
					// The list is synchronized because image loader callbacks may arrive from
					// different threads.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}

	/**
	 * 监听ViewPager的变化
	 * */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// Marks the selected page's indicator focused and every other indicator plain.
			// imageViews has one entry per picture, so arg0 is within range.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setImageResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i].setImageResource(R.drawable.page_indicator);
				}
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 监听评论数据返回
	 * */
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so it is the only place besides posted Runnables that touches
		// views and mDataComm.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(ServiceHelpMeDetailActivity.this,
						"数据加载中...");
				break;
			// The detail loaded, so the comment thread starts with the current pageNo, normally 1.
			case REQUEST_SUCCESS:
				new Thread(httpRunnableComment).start();
				break;
			case REQUEST_GET_COMMENTLIST_SUCCESS:
				// Page 1 replaces the list and triggers a full refreshView. Later pages append,
				// and the height and load-more state are recomputed here because refreshView is
				// not called.
				if (pageNo == 1) {
					if (mDataComm != null) {
						mDataComm.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					if (mTmpComm != null && mTmpComm.size() != 0) {
						for (int i = 0; i < mTmpComm.size(); i++) {
							HelpMeEvaluateListItem item = mTmpComm.get(i);
							mDataComm.add(item);
						}
					}
					refreshView();
				} else {
					if (mTmpComm != null && mTmpComm.size() != 0) {
						for (int i = 0; i < mTmpComm.size(); i++) {
							HelpMeEvaluateListItem item = mTmpComm.get(i);
							mDataComm.add(item);
							// Notifies after each item added so the adapter count matches before
							// measuring.
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}

						int perHeight = 0, totalHeight = 0;
						// Same measurement as refreshView: the summed row heights minus one pixel
						// per row.
						for (int i = 0; i < adapter.getCount(); i++) {
							View listItem = adapter.getView(i, null, listView);
							listItem.measure(0, 0);
							listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED));
							perHeight = listItem.getMeasuredHeight();
							totalHeight += listItem.getMeasuredHeight();
						}
						Log.e("helpdetail", "perHeight:" + perHeight
								+ ",totalHeight=" + totalHeight);
						listView.getLayoutParams().height = totalHeight
								- adapter.getCount();

						if (total > mDataComm.size()) {
							findViewById(R.id.load_more).setVisibility(
									View.VISIBLE);
						} else {
							findViewById(R.id.load_more)
									.setVisibility(View.GONE);
						}

					}
				}
				// A non-zero total is shown as the comment count; zero falls back to the plain
				// comment label.
				if (total != 0) {
					reviewCountTxt.setText(total + "");
				} else {
					reviewCountTxt.setText("评论");
				}
				// Clearing and nulling the page keeps a later message from appending the same
				// items again.
				if (mTmpComm != null) {
					mTmpComm.clear();
					mTmpComm = null;
				}
				Util.closeDialog();
				break;
			// Tells other screens about the change with a release broadcast, then applies
			// updateType.
			case REQUEST_UPDATE_SUCCESS:
				Intent intent = new Intent();
				intent.setAction("broad_release_success");
				sendBroadcast(intent);
				Util.closeDialog();
				if (updateType == 1) {
					typeImg.setBackgroundColor(Color.rgb(76, 217, 100));
					typeImg.setText("已解决");
				}
				if (updateType == 2) {
					finish();
				}
				break;
			case REQUEST_UPDATE_FAILED:
				Util.toastMessage(
						ServiceHelpMeDetailActivity.this,
						getResources().getString(
								R.string.network_occur_error),
						Toast.LENGTH_LONG);
				Util.closeDialog();
				break;

			// A message obj, when present, is shown first. The screen is finished either way.
			case REQUEST_FAILED:
				if (msg.obj != null) {
					Util.toastMessage(ServiceHelpMeDetailActivity.this
							.getBaseContext(), String.valueOf(msg.obj),
							Toast.LENGTH_SHORT);
				}
				finish();
				Util.closeDialog();
				break;
			}
		}
	};

	/**
	 * Posted to the main thread. A failed later page rolls pageNo back so load more retries it. A
	 * failed first page still shows the detail if it is not yet visible.
	 */
	private void onCommentPageFailed() {
		mHandler.post(new Runnable() {
			public void run() {
				if (pageNo > 1) {
					pageNo--;
				} else if (parent.getVisibility() != View.VISIBLE) {
					refreshView();
				}
			}
		});
	}
	/**
	 * Server time from the latest comment page, used as the reference point for each comment's
	 * age.
	 */
	private String sendTime;
	/**
	 * Fetches comment page pageNo, 10 per page, on a worker thread. The result goes to the handler
	 * through mTmpComm, total and sendTime.
	 */
	private Runnable httpRunnableComment = new Runnable() {

		@Override
		public void run() {
			HelpMeEvaluateListRequest request = new HelpMeEvaluateListRequest();
			User user = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setPageNo(pageNo);
			request.setToken(user.getToken());
			request.setAid(Aid);
			request.setPageLen(10);
			HelpMeEvaluateListResponse responseComment;
			try {
				responseComment = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				onCommentPageFailed();
				mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
				return;
			}
			// Any code other than 0 counts as a failure. A null response sends the network-error
			// message, and a server error posts its own message.
			if (null == responseComment || responseComment.getCode() != 0) {
				if (null == responseComment) {
					mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
				} else {
					final String value = responseComment.getMsg();
					mHandler.post(new Runnable() {
						public void run() {
							Util.closeDialog();
							Util.toastMessage(ServiceHelpMeDetailActivity.this,
									value, Toast.LENGTH_LONG);
						}
					});
				}
				onCommentPageFailed();
				return;
			}
			// Fields are set before the message is sent, so the handler reads this page's values.
			mTmpComm = responseComment.getEvaluateList();
			total = responseComment.getTotal();
			sendTime = responseComment.getCurrentDateTime();
			mHandler.sendEmptyMessage(REQUEST_GET_COMMENTLIST_SUCCESS);
		}

	};

	/**
	 * Also reloads after a release elsewhere for this Aid; a failed network check only toasts and
	 * keeps the current data.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to a release broadcast for this same Aid. It clears the comments and
			// reloads the detail, which in turn reloads the first comment page.
			if (intent.getAction().equals("broad_release_success")) {
				if (Aid.equals(intent.getStringExtra("BROAD_RELEASE_AID_DATA"))) {

					if (!Util.isNetworkActive(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_is_invalid),
								Toast.LENGTH_SHORT).show();
					} else {
						mDataComm.clear();
						pageNo = 1;
						requestData();

					}
				}
			}
		}
	}

	/**
	 * Activity-level copy used for the author avatar; each instance keeps its own record of URIs
	 * that already faded in.
	 */
	private class SmallPicDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setBackgroundDrawable(new BitmapDrawable(Util
						.toRoundCorner(loadedImage, 90)));
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.load_more:
			Util.showProgressDialog(this, "数据加载中...");
			// pageNo advances before the request; onCommentPageFailed rolls it back if the page
			// cannot be loaded.
			pageNo++;
			new Thread(httpRunnableComment).start();
			break;
		case R.id.icon_back:
			deliverComLayout.setVisibility(View.GONE);
			bottom_menu.setVisibility(View.VISIBLE);
			break;
		case R.id.send_comment:
			// Empty text only shows a notice. Otherwise the comment is posted on a worker thread
			// with the current subfix.
			if (sndCmtContent == null || sndCmtContent.getEditableText().toString().equals("")) {
				showDialog("评论内容为空!");
			}else{
				Util.showProgressDialog(this, "数据加载中...");
				new Thread(httpRunnableBroad).start();
			}
			

			break;
		default:
			break;
		}

	}
	
	/**
	 * Only one alert is kept in dialog, so any earlier one is dismissed first. The prompt cannot
	 * be cancelled by back or an outside tap.
	 */
	private void showDelDialog(final int postion) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new JfslAlertDialog(this);
		dialog.setCancelable(false);
		dialog.setTitle("删除评论").setMessage("确认删除该评论？")
				.setPositiveButtonClickListener(getString(R.string.ensure),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								// delPostion is set before the thread starts, because
								// httpRunnableDelComment reads it to find the comment id.
								delPostion = postion;
								Util.showProgressDialog(ServiceHelpMeDetailActivity.this, "数据加载中...");
								new Thread(httpRunnableDelComment).start();
							}
						})
				.setNegativeButtonClickListener(getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						}).show();
	}
	/**
	 * Shows a single-button notice, reusing the same dialog field as the delete prompt.
	 */
	private void showDialog(final String showHint) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new JfslAlertDialog(this);
		dialog.setCancelable(false);
		dialog.setTitle("提示").setMessage(showHint)
				.setNegativeButtonClickListener(getString(R.string.i_known),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						}).show();
	}
	private LinearLayout bottom_menu;
	/**
	 * Posts the editor text, prefixed by subfix when set, as a comment on Aid, and reports back
	 * through posted Runnables.
	 */
	private Runnable httpRunnableBroad = new Runnable() {

		@Override
		public void run() {
			HelpMeComAddRequest request = new HelpMeComAddRequest();
			User user = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			String prefix = "";
			// The prefix adds ": " after subfix, so a plain comment (subfix "") is sent unchanged.
			if (subfix != null && !subfix.equals("")) {
				prefix = subfix + ": ";
			}
			request.setContent(prefix+sndCmtContent.getEditableText().toString());
			request.setToken(user.getToken());
			request.setTarget_id(Aid);
			HelpMeComAddResponse responseComment;
			try {
				responseComment = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
				return;
			}
			// A null response or non-zero code closes the progress dialog and shows a send
			// failure; the editor stays open.
			if (null == responseComment || responseComment.getCode() != 0) {
				mHandler.post(new Runnable() {
					public void run() {
						Util.closeDialog();
						Util.toastMessage(ServiceHelpMeDetailActivity.this,
								"发送失败!", Toast.LENGTH_LONG);
					}
				});
				return;
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Util.closeDialog();
						Util.toastMessage(ServiceHelpMeDetailActivity.this,
								"发送成功!", Toast.LENGTH_LONG);
						bottom_menu.setVisibility(View.VISIBLE);
						deliverComLayout.setVisibility(View.GONE);
						InputMethodManager inputManager =   
					            (InputMethodManager)sndCmtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
						// Toggles the soft keyboard, which is open after typing, so the closed
						// editor leaves no keyboard on screen.
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// After a send, the list reloads from page 1 so the new comment and
						// updated total appear.
						pageNo = 1;
						Util.showProgressDialog(ServiceHelpMeDetailActivity.this, "数据加载中...");
						new Thread(httpRunnableComment).start();
					}
				});
			}
		}

	};
	/**
	 * Index into mDataComm of the comment chosen for deletion; -1 until a delete is confirmed.
	 */
	private int delPostion = -1;

	/**
	 * Deletes the comment at delPostion, then reloads page 1 on success so the list and total
	 * match the server.
	 */
	private Runnable httpRunnableDelComment = new Runnable() {

		@Override
		public void run() {
			HelpMeComDelRequest request = new HelpMeComDelRequest();
			User user = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			// The index is resolved on the worker thread, so mDataComm must not change between
			// confirming and this read.
			request.setTarget_id(mDataComm.get(delPostion).getId());
			request.setToken(user.getToken());
			HelpMeComDelResponse responseComment;
			try {
				responseComment = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
				return;
			}
			if (null == responseComment || responseComment.getCode() != 0) {
				mHandler.post(new Runnable() {
					public void run() {
						Util.closeDialog();
						Util.toastMessage(ServiceHelpMeDetailActivity.this,
								"删除失败!", Toast.LENGTH_LONG);
					}
				});
				return;
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Util.closeDialog();
						Util.toastMessage(ServiceHelpMeDetailActivity.this,
								"删除成功!", Toast.LENGTH_LONG);
						// Deletion can shift later pages, so loading restarts from the first page
						// instead of patching the current list.
						pageNo = 1;
						Util.showProgressDialog(ServiceHelpMeDetailActivity.this, "数据加载中...");
						new Thread(httpRunnableComment).start();
					}
				});
			}
		}

	};
}
