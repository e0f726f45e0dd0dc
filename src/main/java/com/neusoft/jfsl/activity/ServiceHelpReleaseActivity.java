/*
 * Builds the screen for publishing a help request or, when an Aid extra other than "0" is passed,
 * editing one: a description of 5 to 140 characters, an expiry picked from a list, an option to
 * hide the phone number, and in publish mode a capped number of photos plus one voice clip. Photos
 * come back from the camera or the local picker through onActivityResult, are downscaled and
 * appended to the shared Bimp.tempSelectBitmap list that GridAdapter draws. Voice is recorded
 * while the button is held, timed by a background thread reporting to mHandler, and stopped on
 * release or at 30 seconds. Saving uploads each photo and then the clip one at a time, fetching a
 * fresh upload token per file and collecting the returned keys and hashes, then posts the request;
 * mHandler turns the reply into a toast, a broadcast and finish. Bimp state and the voice file are
 * cleared on back, on the return button and in onDestroy.
 */
package com.neusoft.jfsl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DeliverPicList;
import com.neusoft.jfsl.api.model.DeliverVoiceList;
import com.neusoft.jfsl.api.request.ServiceHelpDeliverRequest;
import com.neusoft.jfsl.api.request.Up2Qiniu4TokenRequest;
import com.neusoft.jfsl.api.response.ServiceHelpDeliverResponse;
import com.neusoft.jfsl.api.response.Up2Qiniu4TokenResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.localphoto.SelectPhotoActivity;
import com.neusoft.jfsl.localphoto.bean.ImageItem;
import com.neusoft.jfsl.localphoto.bean.PhotoSerializable;
import com.neusoft.jfsl.localphoto.util.Bimp;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.DensityUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 求助发布
 */
public class ServiceHelpReleaseActivity extends TitleActivity {
	// 上传图片语音

	private LayoutInflater mInflater;
	/**
	 * Recording indicator popup, created anew by showToast at each recording start and dismissed
	 * on release or when the 30-second limit is reached.
	 */
	private PopupWindow mPopToast;

	private static final String EXTENSION = ".amr";

	private TextView voiceTxt;
	private Button save;
	private EditText mDescEditText;
	private Bitmap bitmap;
	private GridView noScrollgridview;
	private RelativeLayout mTimeRelativeLayout;
	private RelativeLayout mTitleBar;
	private ImageView mBtnRtn;
	private TextView mTextView;
	private Dialog popupWindow;
	/**
	 * Expiry lengths in seconds, matched by index to the entries of R.array.help_expiration_date
	 * shown in createDialog; index 0 gives 3 * 3600 = 10800 and index 3 gives 604800.
	 */
	private static final long[] expirationIntervals = { 3 * 3600,
			12 * 3600,
			24 * 3600,
			7 * 24 * 3600, 30 * 24 * 3600, 100 * 24 * 3600 };

	/**
	 * Starts from the dimension resource and is replaced by one eleventh of the device height
	 * whenever that height is known, e.g. 1920 / 11 = 174 px.
	 */
	private int titleBarHeight;

	/**
	 * Chosen expiry in seconds; -1 means nothing has been picked yet and makes SaveButton stop
	 * with a toast.
	 */
	long selected = -1;
	private CheckBox chk;

	private ImageButton voiceBtn;
	private ImageView delVoice;
	MediaRecorder mRecorder;
	private static float MAX_TIME = 30;// 设置录音最长时间为30秒
	private static float MIN_TIME = 1;// 设置录音最小时间为1秒

	private static int RECORD_NO = 0; // 不在录音
	
	private static int RECORD_ING = 1; // 正在录音
	
	private static int RECODE_ED = 2; // 完成录音
	/**
	 * Recording state and elapsed time are static, so they are shared by all instances and read by
	 * both the UI thread and the timer thread; the state moves RECORD_NO to RECORD_ING to
	 * RECODE_ED, and goes back to RECORD_NO only when a take is rejected as too short.
	 */
	private static int RECODE_STATE = 0; // 录音的状态
	private static float recodeTime = 0.0f; // 录音的时间

	/**
	 * Current voice clip, null when there is none; it is deleted and nulled after a successful
	 * audio upload, which is what ends the upload chain in doUpload.
	 */
	private File soundFile;

	/**
	 * "0" means a new request; any other value switches the screen to edit mode and is sent back
	 * as the request's aid.
	 */
	private String aid = "0";

	private String content = "";

	private int dw = 0;

	public final int REQUEST_CODE_GET_IMAGE_FROM_CAMERA = 0;

	public final int REQUEST_CODE_CROP_IMAGE = 1;

	private Bitmap bitmapTmp;
	private int ImageLayoutHeight;

	/**
	 * Target width in pixels for decoded photos; screen_h is not a screen size but is derived from
	 * each photo's aspect ratio in getSampleSize.
	 */
	private int screen_w = 640;

	private int screen_h;

	/**
	 * Every picked photo is re-encoded into this one file, so each new photo overwrites the
	 * previous copy; the in-memory thumbnail is read from it right after writing.
	 */
	private String savedName = "help_a.jpg";

	/**
	 * Folder on external storage for the re-encoded copy, created on demand in onActivityResult.
	 */
	private String save_path = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "JFSL" + File.separator;

	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_help_release);

		// A missing extra is treated as a new request.
		aid = getIntent().getStringExtra("Aid");
		if (aid == null) {
			aid = "0";
		}
		content = getIntent().getStringExtra("content");

		titleBarHeight = (int) getResources().getDimension(
				R.dimen.title_bar_height);
		if (Util.getDeviceHeight() != 0) {
			titleBarHeight = Util.getDeviceHeight() / 11;
		}

		initView();
		dw = Util.getDeviceWidth();
		// In edit mode photos and voice are hidden and the text box grows to a third of the device
		// height with 10 dp margins on the left, top and right.
		if (!aid.equals("0")) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Util.getDeviceHeight() / 3);
			int left = Util.dip2px(this, 10);
			lp.setMargins(left, left, left, 0);
			mDescEditText.setLayoutParams(lp);
			noScrollgridview.setVisibility(View.GONE);
			findViewById(R.id.record_layout).setVisibility(View.GONE);
		} else {
			noScrollgridview.setVisibility(View.VISIBLE);
			findViewById(R.id.record_layout).setVisibility(View.VISIBLE);
		}
		// The add-photo drawable's height is the base tile size used by both resetGridLayout and
		// GridAdapter.
		Drawable drawable = getResources().getDrawable(R.drawable.photo_selector);
		ImageLayoutHeight=drawable.getIntrinsicHeight();
		resetGridLayout(1);
		mBroadcastReceiver = new MyBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("edit_no_pic");
		// The receiver refreshes the grid when "edit_no_pic" is broadcast and is unregistered in
		// onDestroy.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	  @SuppressWarnings("deprecation")
	private void resetGridLayout(int lineCount){
		  int h = DensityUtil.dip2px(this, 30)+ImageLayoutHeight;
		  int v = DensityUtil.dip2px(this, 10);
		  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,(h+v)*lineCount);
			int l,t,r;
		    l=r=DensityUtil.dip2px(this, 10);
			t=DensityUtil.dip2px(this, 20);
			lp.setMargins(l,t, r, 0);
	        noScrollgridview.setGravity(Gravity.CENTER_HORIZONTAL);
	        noScrollgridview.setVerticalSpacing(DensityUtil.dip2px(this, 10));
			noScrollgridview.setLayoutParams(lp);
	  }


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 先删除
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		if (soundFile != null) {
			if (soundFile.exists()) {
				soundFile.delete();
			}
		}
	}

	public void onBackPressed() {
		// 先删除
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		if (soundFile != null) {
			if (soundFile.exists()) {
				soundFile.delete();
			}
		}
		this.finish();
	}

	private void initView() {

		voiceTxt = (TextView) findViewById(R.id.voice_txt);
		voiceBtn = (ImageButton) findViewById(R.id.voice_btn);
		voiceBtn.setOnTouchListener(voiceTouchListener);
		mTextView = (TextView) findViewById(R.id.time_show);
		delVoice = (ImageView) findViewById(R.id.del_voice);
		delVoice.setVisibility(View.GONE);
		// Discards the kept clip and returns the voice button to its idle look, which lets
		// ACTION_DOWN start a new recording again.
		delVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (soundFile != null && soundFile.exists()) {
					soundFile.delete();
				}
				soundFile = null;
				delVoice.setVisibility(View.GONE);
				voiceBtn.setBackgroundResource(R.drawable.help_voice_btn);
				voiceTxt.setText("按住说几句");
			}
		});

		mDescEditText = (EditText) findViewById(R.id.desc_et);
		mDescEditText.setText(content);
		// 图片相关
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// The tile at index size() is the add tile and opens the source chooser; any other tile
		// opens GalleryActivity in edit mode at that index.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				if (position == Bimp.tempSelectBitmap.size()) {
					showPhotoDialog();
				} else {
					Intent intent = new Intent(ServiceHelpReleaseActivity.this,
							GalleryActivity.class);
					intent.putExtra("edit", true);
					intent.putExtra("ID", position);
					startActivity(intent);

				}
			}
		});
		chk = (CheckBox) findViewById(R.id.unshow_phone);

		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);

		TextView title = (TextView) mTitleBar.findViewById(R.id.distric_name);

		if (!aid.equals("0")) {
			title.setText(getString(R.string.modify_help));
		} else {
			title.setText(getString(R.string.destribute_help));
		}
		title.setCompoundDrawables(null, null, null, null);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mBtnRtn = (ImageView) mTitleBar.findViewById(R.id.btn_rtn);

		// The return button is made square at the display width divided by 17.7, e.g. 1080 / 17.7
		// = 61 px.
		mBtnRtn.getLayoutParams().height = (int) (windowManager
				.getDefaultDisplay().getWidth() / 17.7);
		mBtnRtn.getLayoutParams().width = (int) (windowManager
				.getDefaultDisplay().getWidth() / 17.7);
		((RelativeLayout.LayoutParams) mBtnRtn.getLayoutParams()).setMargins(7,
				0, 0, 0);

		mBtnRtn.setVisibility(View.VISIBLE);

		mTitleBar.findViewById(R.id.btn_more).setVisibility(View.GONE);
		mTitleBar.findViewById(R.id.btn_rtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 先删除
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
						if (soundFile != null) {
							if (soundFile.exists()) {
								soundFile.delete();
							}
						}
						ServiceHelpReleaseActivity.this.finish();
					}
				});

		mTimeRelativeLayout = (RelativeLayout) findViewById(R.id.time_ll);
		mTitleBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, titleBarHeight));

		mTimeRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
			}
		});
		mDescEditText.addTextChangedListener(this.textWatcher);

		save = (Button) findViewById(R.id.save);

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveButton();
			}
		});

	}

	/**
	 * Press-and-hold recording: ACTION_DOWN starts only when not already recording and no clip is
	 * kept (delete icon hidden); release or cancel stops and judges the take, while a release with
	 * a kept clip plays it back. Returning false leaves the event to the button itself.
	 */
	View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (RECODE_STATE != RECORD_ING) {
					if (delVoice.getVisibility() != View.VISIBLE) {
						RecordStart();
					}

				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (RECODE_STATE == RECORD_ING
						&& delVoice.getVisibility() != View.VISIBLE) {
					// 在录音就停止录音
					RECODE_STATE = RECODE_ED;
					// stop() can throw RuntimeException, so it is caught and release() still runs.
					if (soundFile != null && soundFile.exists()) {
						try {
							mRecorder.stop();
							mRecorder.getMaxAmplitude();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						mRecorder.release();
						mRecorder = null;
					}
					// Recordings under MIN_TIME are reported as too short and the button goes back
					// to its idle look. The file is deleted here so it is not sent with the post.
					if (recodeTime < MIN_TIME) {
						if (soundFile != null && soundFile.exists()) {
							soundFile.delete();
						}
						soundFile = null;
						showWarnToast();
						voiceBtn
								.setBackgroundResource(R.drawable.help_voice_btn);
						voiceTxt.setText("按住说几句");
						RECODE_STATE = RECORD_NO;
					} else {
						// Whole seconds are shown, e.g. 7.8 s reads as 7 followed by the unit
						// string.
						int time = (int) recodeTime;
						voiceTxt.setText(time
								+ getString(R.string.seconds_unti));
						delVoice.setVisibility(View.VISIBLE);
						voiceBtn
								.setBackgroundResource(R.drawable.help_play_btn);
					}
				} else if (soundFile != null && soundFile.exists()) {
					// 不在录音且录音文件存在就播放
					MediaPlayer mPlayer = new MediaPlayer();
					try {
						mPlayer.setDataSource(soundFile.getAbsolutePath());
						mPlayer.prepare();
						Log.v("HelpRelease", "播放文件File:" + soundFile.getAbsolutePath());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mPlayer.release();
						return false;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mPlayer.release();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						mPlayer.release();
						return false;
					}
					mPlayer.setLooping(false);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mPlayer.start();
				}
				// The recording popup is dismissed on every release, whether or not a recording
				// was running.
				if (mPopToast != null && mPopToast.isShowing()) {
					mPopToast.dismiss();
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Needs mounted external storage; any earlier clip is deleted and a timestamp-named .amr file
	 * is created under Constants.NEIGHBOR_VO_MSG. The state becomes RECORD_ING only after start()
	 * returns, so if any step throws, the exception is printed, the state stays as it was and no
	 * timer thread starts.
	 */
	public void RecordStart() {
		try {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "SD卡不存在，请插入SD卡！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (soundFile != null) {
					if (soundFile.exists()) {
						soundFile.delete();
					}
					soundFile = null;
				}
				if (soundFile == null) {
					File root = new File(Constants.NEIGHBOR_VO_MSG);
					if (!root.exists()) {
						root.mkdirs();
					}
					soundFile = new File(Constants.NEIGHBOR_VO_MSG,
							new SimpleDateFormat("yyyyMMdd_hhmmss")
									.format(new Date(System.currentTimeMillis()))
									+ EXTENSION);
				}
				// AMR-NB output matches EXTENSION and the "audio/amr" type used when the clip is
				// uploaded.
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(soundFile.getAbsolutePath());
				mRecorder.prepare();
				mRecorder.start();
				RECODE_STATE = RECORD_ING;
				// 显示
				showToast();
				startRecordThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Thread recordThread;

	/**
	 * Each recording gets a new timer thread; the old reference is only dropped, and the old
	 * thread exits by itself once the state leaves RECORD_ING.
	 */
	private void startRecordThread() {
		if (recordThread != null) {
			recordThread = null;
		}
		recordThread = new Thread(recordTimeRunnable);
		recordThread.start();
	}

	/**
	 * Counts elapsed time in 0.2 s steps while recording, posting message 2 on each tick, which
	 * mHandler handles only by its leading closeDialog call, and MSG_RECORD_TIME_UP once
	 * recodeTime reaches MAX_TIME; about 150 ticks bring it to 30 s.
	 */
	private Runnable recordTimeRunnable = new Runnable() {
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					mHandler.sendEmptyMessage(MSG_RECORD_TIME_UP);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						if (RECODE_STATE == RECORD_ING) {
							mHandler.sendEmptyMessage(2);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private static final int MSG_RECORD_TIME_UP = 0;
	/**
	 * Runs on the UI thread and calls Util.closeDialog for each message before switching on what:
	 * MSG_RECORD_TIME_UP ends an overlong recording, 1 carries the publish result, and 2 from the
	 * timer falls to default.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Util.closeDialog();
			switch (msg.what) {
			case MSG_RECORD_TIME_UP:
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					if (mPopToast.isShowing()) {
						mPopToast.dismiss();
					}
					if (soundFile != null && soundFile.exists()) {
						mRecorder.stop();
						mRecorder.getMaxAmplitude();
						mRecorder.release();
						mRecorder = null;
					}
					// A take under 1 s is rejected as too short and the button returns to idle;
					// otherwise the length is shown and the clip is kept.
					if (recodeTime < 1) {
						showWarnToast();

						voiceTxt.setText("按住说几句");
						voiceBtn
								.setBackgroundResource(R.drawable.help_voice_btn);
						RECODE_STATE = RECORD_NO;
					} else {
						int time = (int) recodeTime;
						voiceTxt.setText(time
								+ getString(R.string.seconds_unti));
						delVoice.setVisibility(View.VISIBLE);
						voiceBtn
								.setBackgroundResource(R.drawable.help_play_btn);
					}
				}
				break;// 发送请求
			case 1:	
				
			// Only a real ServiceHelpDeliverResponse counts as a reply; null from a failed
			// request, or a string from a failed token fetch, leads to the failure toast.
			if(msg.obj instanceof ServiceHelpDeliverResponse){
				ServiceHelpDeliverResponse response = (ServiceHelpDeliverResponse) msg.obj;
				// A non-negative code is success: toast, broadcast "broad_release_success"
				// carrying the aid, then finish; a negative code shows the server's message and
				// keeps the screen open.
				if (response.getCode() >= 0) {
					
					if (!aid.equals("0")) {
						Util.toastMessage(ServiceHelpReleaseActivity.this,
								getString(R.string.modify_success),
								Toast.LENGTH_SHORT);
					} else {
						Util.toastMessage(ServiceHelpReleaseActivity.this,
								getString(R.string.release_success), Toast.LENGTH_SHORT);
					}
					// 发送给公共组件的数据
					Intent mIntent = new Intent();
					// 隐式意图
					mIntent.setAction("broad_release_success");
					mIntent.putExtra("BROAD_RELEASE_AID_DATA", aid);
					sendBroadcast(mIntent);
					ServiceHelpReleaseActivity.this.finish();
				} else {
					Util.toastMessage(ServiceHelpReleaseActivity.this,
							response.getMsg(), Toast.LENGTH_LONG);
				}
				
			}else{
				
				if (!aid.equals("0")) {
					Util.toastMessage(
							getBaseContext(),
							getBaseContext().getResources().getString(
									R.string.modify_failed),
							Toast.LENGTH_SHORT);
				} else {
					Util.toastMessage(getBaseContext(), 
							getBaseContext().getResources().getString(
									R.string.release_failed),
							Toast.LENGTH_SHORT);
				}
				
				Util.closeDialog();
			}
			
			default:
				break;
			}
		}
	};

	/**
	 * Shows the expiry choices; the tapped position indexes both the label array and
	 * expirationIntervals, so the two must keep the same length and order.
	 */
	private void createDialog() {
		final String[] ensort = getResources().getStringArray(
				R.array.help_expiration_date);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				popupWindow.dismiss();
				selected = expirationIntervals[arg2];
				mTextView.setText(ensort[arg2]);
			}
		};

		popupWindow = Util.showActionPopWindow(this, "有效期", listener, ensort);
	}

	/**
	 * Custom centred toast shown when a recording is shorter than the minimum.
	 */
	void showWarnToast() {
		Toast toast = new Toast(this);
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setPadding(20, 20, 20, 20);

		ImageView mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		mLinearLayout.addView(mImageView);
		mLinearLayout.addView(mTv);

		mLinearLayout.setGravity(Gravity.CENTER);
		mLinearLayout.setBackgroundResource(R.drawable.record_bg);

		toast.setView(mLinearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示选择图片的对话框
	 */
	private void showPhotoDialog() {
		
		// Without an SD card only a toast is shown; otherwise a bottom dialog offers camera, local
		// photos and cancel.
		if(!Util.existSDCard()){
			Toast.makeText(this.getApplication(),
					getResources().getString(R.string.sdcard_unmount), Toast.LENGTH_SHORT).show();
		}else{

		View outerView = LayoutInflater.from(this).inflate(
				R.layout.aboutme_figure_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		dialog.show();

		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is set after show() so the dialog spans the full screen width.
		lp.width = dm.widthPixels; // 设置宽度全屏
		lp.x = 0;
		window.setAttributes(lp);
		dialog.setContentView(outerView);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera and local choices start their activities and then leave the switch to
				// cancel the dialog; any other view, including the am_figure_cancel view wired
				// below, also reaches the final cancel.
				switch (v.getId()) {
				case R.id.take_pic:
					if (!Util.isSDcardAvailable()) {
						Util.showToastDialog(ServiceHelpReleaseActivity.this,
								"内存卡不可用", getString(R.string.i_known));
						return;
					} else {
						Intent intent1 = new Intent(
								ServiceHelpReleaseActivity.this,
								CameraActivity.class);
						startActivityForResult(intent1,
								REQUEST_CODE_GET_IMAGE_FROM_CAMERA);
					}
					break;
				case R.id.upload_pic:

					getLocalPhoto();
					break;
				case R.id.am_gender_cancel:
					dialog.cancel();
					return;
				}
				dialog.cancel();
			}
		};

		outerView.findViewById(R.id.take_pic).setOnClickListener(listener);
		outerView.findViewById(R.id.upload_pic).setOnClickListener(listener);
		outerView.findViewById(R.id.am_figure_cancel).setOnClickListener(
				listener);
		}
	}

	// 本地图片
	private void getLocalPhoto() {
		// Opens the picker with REQUEST_CODE_CROP_IMAGE; its result is read in onActivityResult.
		if (!Util.isSDcardAvailable()) {
			Util.showToastDialog(this, "内存卡不可用", getString(R.string.i_known));
		} else {
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	/**
	 * Turns a camera or picker result into a thumbnail appended to Bimp.tempSelectBitmap. A
	 * cancelled result returns early except for request 1, the picker, which goes on and finds an
	 * empty path unless data came back. The photo is decoded downscaled, rotated by the degree
	 * from Util.readPictureDegree, written as JPEG at quality 80 to save_path plus help_a.jpg and
	 * reloaded from there; the ImageItem keeps the original path, which is the file uploaded
	 * later.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_CANCELED && requestCode != 1) {
			return;
		}
		String picPath = "";
		switch (requestCode) {

		case REQUEST_CODE_CROP_IMAGE:// 本地
			if (data != null) {
				Bundle bundle1 = data.getBundleExtra("data");
				PhotoSerializable tempPhotoSerializable = (PhotoSerializable) bundle1
						.getSerializable("list");
				// Only the first entry of the picker's list is used.
				picPath = tempPhotoSerializable.getList().get(0)
						.getPath_absolute();
			}
			break;
		case REQUEST_CODE_GET_IMAGE_FROM_CAMERA:// 相机
			if (data != null) {
				picPath = (String) data.getExtras().get("data");
			}
			break;
		}
		// An empty path means nothing was chosen, so the list and grid stay unchanged.
		if (StringUtils.hasLength(picPath)) {
			int degree = Util.readPictureDegree(picPath);
			bitmapTmp = getImage(picPath);
			bitmap = Util.rotatingImageView(degree, bitmapTmp);
			// 删除原有文件
			new File(save_path).mkdirs();
			File dir = new File(save_path, savedName);
			if (dir.exists()) {
				dir.delete();
			}
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(dir);
				boolean saveStatus = false;
				if (bitmap != null) {
					saveStatus = bitmap.compress(Bitmap.CompressFormat.JPEG,
							80, outputStream);
				}

				if (saveStatus) {
					outputStream.flush();
					outputStream.close();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							dw * 5 / 12, dw * 5 / 12);
					lp.setMargins(0, 10, 0, 0);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ImageItem takePhoto = new ImageItem();
					Bitmap bitmap = Util.getLocalBitmap(save_path + savedName);
					
					takePhoto.setBitmap(bitmap);
					takePhoto.imagePath=picPath;
					Log.e("HelpRelease", "批次："+picPath);

					Bimp.tempSelectBitmap.add(takePhoto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The grid gains a row when the list reaches exactly 4 and then 8 photos; each pass
			// here adds at most one photo, so each count is hit on its own.
			if (Bimp.tempSelectBitmap.size() == 4) {
				resetGridLayout(2);
			} else if (Bimp.tempSelectBitmap.size() == 8) {
				resetGridLayout(3);
			}
			// Starts the adapter's refresh thread so the new tile appears.
			adapter.update();
		}
	}

	/**
	 * Validates on the UI thread, then publishes from a new thread: text of 5 to 140 characters
	 * and a chosen expiry are required, and each failure shows a toast and returns. With no photos
	 * and no clip the request goes out directly; with photos the photo chain starts and reaches
	 * the clip afterwards; with only a clip the audio upload starts.
	 */
	public void SaveButton() {
		content = mDescEditText.getText().toString();
		if (content.length() < 5) {
			Util.toastMessage(
					getBaseContext(),
					getResources().getString(R.string.text_less),
					Toast.LENGTH_SHORT);
			return;
		}

		if (content.length() > 140) {
			Util.toastMessage(
					getBaseContext(),
					getResources().getString(R.string.text_more),
					Toast.LENGTH_SHORT);
			return;
		}
		if (selected == -1) {
			Util.toastMessage(
					getBaseContext(),
					getResources().getString(R.string.select_time),
					Toast.LENGTH_SHORT);
			return;
		}
		Util.showProgressDialog(this, getResources().getString(R.string.release_loading));

		new Thread(new Runnable() {
			@Override
			public void run() {
				if ((Bimp.tempSelectBitmap == null || Bimp.tempSelectBitmap
						.size() == 0)
						&& (soundFile == null || !soundFile.exists())) {
					sendSuccessMeg();
				} else {
					if (Bimp.tempSelectBitmap == null
							|| Bimp.tempSelectBitmap.size() == 0) {

						if (soundFile != null && soundFile.exists()) {
							// 有语音
							upLoading(AUDIO_TYPE);
						} else {
							sendSuccessMeg();
						}
					} else {
						upLoading(JEPG_TYPE);
					}
				}
			}
		}).start();
	}

	private static final int JEPG_TYPE = 0;
	private static final int AUDIO_TYPE = 1;
	private UploadPicThread mUploadPicThread;
	private UploadAudioThread mUploadAudioThread;

	/**
	 * Starts one thread per upload step, and each step fetches its own upload token, so a post
	 * with three photos and a clip makes four token requests.
	 */
	public void upLoading(int upType) {
		if (upType == JEPG_TYPE) {
			if (mUploadPicThread != null) {
				mUploadPicThread = null;
			}
			mUploadPicThread = new UploadPicThread();
			mUploadPicThread.start();
		} else {
			if (mUploadAudioThread != null) {
				mUploadAudioThread = null;
			}
			mUploadAudioThread = new UploadAudioThread();
			mUploadAudioThread.start();

		}
	}

	/**
	 * Results of finished uploads in upload order, attached to the request by sendSuccessMeg only
	 * when non-empty.
	 */
	ArrayList<DeliverPicList> hasUploadPic = new ArrayList<DeliverPicList>();
	ArrayList<DeliverVoiceList> hasUploadVoice = new ArrayList<DeliverVoiceList>();

	/**
	 * Sends one file to Qiniu with IO.putFile and, on success, records the returned key and hash,
	 * plus width and height for images, before continuing the chain: the next photo if any remain
	 * in Bimp.tempSelectBitmap, else the clip if it still exists, else the final request on a new
	 * thread. A failure shows a toast and closes the progress dialog, which ends the chain without
	 * posting.
	 */
	private void doUpload(final Uri uri, String token, final String filePath,
			final String mimeType, final int type) {
		final String name = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:a", "测试中文信息");

		IO.putFile(this, token, name, uri, extra, new JSONObjectRet() {
			@Override
			public void onProcess(long current, long total) {

			}

			@Override
			public void onSuccess(JSONObject resp) {
				if (type == JEPG_TYPE) {
					String hash = resp.optString("hash", "");
					String key = resp.optString("key", "");
					String height = resp.optString("height", "");
					String width = resp.optString("width", "");
					DeliverPicList dpic = new DeliverPicList();
					dpic.setDesc(filePath);
					dpic.setHash(hash);
					dpic.setKey(key);
					dpic.setMimeType(mimeType);
					dpic.setPicHeight(height);
					dpic.setPicWidth(width);
					hasUploadPic.add(dpic);
				} else {
					// Deleting and nulling the clip once uploaded is what keeps the chain from
					// uploading it again.
					if (soundFile != null && soundFile.exists()) {
						soundFile.delete();
						soundFile = null;
					}

					String key = resp.optString("key", "");
					String hash = resp.optString("hash", "");
					DeliverVoiceList dvc = new DeliverVoiceList();
					dvc.setDesc(filePath);
					dvc.setHash(hash);
					dvc.setKey(key);
					dvc.setMimeType(mimeType);
					// Size is the clip length in whole seconds, e.g. 12.4 s is sent as "12".
					dvc.setSize(String.valueOf((int) recodeTime));
					hasUploadVoice.add(dvc);
				}
				if (Bimp.tempSelectBitmap != null
						&& Bimp.tempSelectBitmap.size() != 0) {
					upLoading(JEPG_TYPE);
				} else {
					if (soundFile != null && soundFile.exists()) {
						// 有语音
						upLoading(AUDIO_TYPE);
					} else {
						// 开线程发送服务器

						new Thread(new Runnable() {

							@Override
							public void run() {
								sendSuccessMeg();
							}
						}).start();
					}
				}
			}

			@Override
			public void onFailure(Exception ex) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.release_failed),
						Toast.LENGTH_SHORT).show();
				Util.closeDialog();
				return;
			}
		});
	}

	// 提交求助内容到服务器
	private void sendSuccessMeg() {
		// Builds the publish request from the current text, aid, expiry in seconds and uploaded
		// files and executes it in the calling thread; it is only called from background threads.
		// The response, or null on HttpApiException, goes to mHandler as message 1. The title is
		// fixed.
		String title = "demo";
		JfslApplication app = JfslApplication.getInstance();
		String token = app.getCurrentUser().getToken();
		ServiceHelpDeliverRequest request = new ServiceHelpDeliverRequest();
		request.setToken(token);
		request.setAid(aid);
		request.setContent(content);
		request.setInterval(String.valueOf(selected));
		request.setTitle(title);
		// 勾选后不公开手机号
		if (chk.isChecked()) {
			request.setMobipub("0");
		} else {
			request.setMobipub("1");
		}
		if (hasUploadPic != null && hasUploadPic.size() != 0) {
			request.setPics(hasUploadPic);
		}
		if (hasUploadVoice != null && hasUploadVoice.size() != 0) {
			request.setVoics(hasUploadVoice);
		}
		try {
			ServiceHelpDeliverResponse response = DefaultHttpApiClient
					.getDefaulRestApiClient().execute(request);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = response;
			mHandler.sendMessage(msg);
		} catch (HttpApiException e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows one tile per selected photo plus a trailing add tile, reading straight from
	 * Bimp.tempSelectBitmap; getCount drops the add tile once the list holds
	 * Constants.MAX_HELP_PIC photos, so 3 photos give 4 tiles.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == Constants.MAX_HELP_PIC) {
				return Constants.MAX_HELP_PIC;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.image_label_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tile just past the last photo is the add tile, drawn with 15 dp padding at its
			// natural size.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image
						.setImageResource(R.drawable.photo_selector);
				if (position == Constants.MAX_HELP_PIC) {
					holder.image.setVisibility(View.GONE);
				} else {
					int padding = DensityUtil.dip2px(
							ServiceHelpReleaseActivity.this, 15);
					holder.image.setPadding(padding, padding, padding, padding);
					holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
			} else {
				// Photo tiles are square at the add drawable height plus 30 dp, matching the row
				// height used by resetGridLayout.
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ImageLayoutHeight+ DensityUtil.dip2px(ServiceHelpReleaseActivity.this, 30),
				 ImageLayoutHeight+ DensityUtil.dip2px(ServiceHelpReleaseActivity.this, 30));
				holder.image.setLayoutParams(lp);
				holder.image.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public RelativeLayout imageLayout;
		}

		/**
		 * Created on the UI thread together with the adapter, so notifyDataSetChanged runs there
		 * even though loading() posts from a worker thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Walks Bimp.max up to the list size on a background thread, posting a refresh for each
		 * step and one more when they match; with max 0 and 2 photos it sends three refreshes.
		 * onDestroy resets max to 0 so the next screen starts over.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();

		}
	}

	/**
	 * Fetches an upload token, then takes the first photo off Bimp.tempSelectBitmap and uploads
	 * its original file; removing it first makes the list shrink by one per step, which is how
	 * doUpload knows when photos are done. Without a token, message 1 with an empty string reaches
	 * mHandler as a failure, and a network error sends the error text the same way.
	 */
	public class UploadPicThread extends Thread {

		@Override
		public void run() {
			JfslApplication app = JfslApplication.getInstance();
			String token = app.getCurrentUser().getToken();
			Up2Qiniu4TokenRequest request = new Up2Qiniu4TokenRequest();
			request.setToken(token);
			try {
				Up2Qiniu4TokenResponse response = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = "";

				String uptoken = response.getUptoken();
				if (uptoken != null && !uptoken.equals("")) {
					File file = new File(
							Bimp.tempSelectBitmap.get(0).imagePath);
					Bimp.tempSelectBitmap.remove(0);
					doUpload(Uri.fromFile(file), uptoken, file.getAbsolutePath(),
							"image/jpeg", JEPG_TYPE);
				} else {
					mHandler.sendMessage(msg);
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = getString(R.string.network_occur_error);
				mHandler.sendMessage(msg);

			}
		}

	}

	/**
	 * Same steps as the photo thread, applied to the current voice clip and uploaded as audio/amr.
	 */
	public class UploadAudioThread extends Thread {

		@Override
		public void run() {
			JfslApplication app = JfslApplication.getInstance();
			String token = app.getCurrentUser().getToken();
			Up2Qiniu4TokenRequest request = new Up2Qiniu4TokenRequest();
			request.setToken(token);
			try {
				Up2Qiniu4TokenResponse response = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = "";

				String uptoken = response.getUptoken();
				if (uptoken != null && !uptoken.equals("")) {
					File s = soundFile;
					Log.v("HelpRelease", "s:" + s.getAbsolutePath());
					doUpload(Uri.fromFile(s), uptoken,
							s.getAbsolutePath(), "audio/amr", AUDIO_TYPE);
				} else {
					mHandler.sendMessage(msg);
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = getString(R.string.network_occur_error);
				mHandler.sendMessage(msg);

			}
		}

	}

	/**
	 * Decodes a photo at reduced size; getSampleSize must run first because it sets screen_h from
	 * the photo's aspect ratio. If the result still exceeds screen_w by screen_h, it is scaled by
	 * the smaller of the two ratios and the larger bitmap is recycled.
	 */
	public Bitmap getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inSampleSize = getSampleSize(srcPath);
		newOpts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 按缩放比例解码
		float ww = screen_w * 1.00f;
		float hh = screen_h * 1.00f;
		float scale1 = (float) ww / bitmap.getWidth();
		float scale2 = (float) hh / bitmap.getHeight();
		if (bitmap.getHeight() > hh || bitmap.getWidth() > ww) {
			if (scale1 < scale2) {
				scale2 = scale1;
			}

			Matrix matrix = new Matrix();
			matrix.setScale(scale2, scale2);
			Bitmap b1 = bitmap;
			bitmap = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(),
					b1.getHeight(), matrix, true);
			b1.recycle();
		}
		return bitmap;
	}

	// 计算图片的缩放值
	private int getSampleSize(String srcPath) {
		// Picks a sample size by integer division of the photo's sides by the 640 px target: a
		// 3200 x 2400 photo sets screen_h to round(2400 / 3200 * 640) = 480 and returns the larger
		// of 3200 / 640 and 2400 / 480, which is 5; a 320 x 240 photo gives 0 for both, which the
		// decoder treats as no subsampling.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读边,不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 缩放比
		screen_h = Math.round((float) h / (float) w * screen_w);
		// 进行压缩
		int wSample = w / screen_w;
		int hSample = h / screen_h;
		if (wSample <= hSample)
			return hSample;
		return wSample;
	}

	/**
	 * Caps the description at 140 characters by cutting the text and moving the cursor to the end;
	 * the setText inside triggers this method again, but the length is then exactly 140, so the
	 * cut and toast do not repeat.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxLen = 140;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (mDescEditText.getText().length() > maxLen) {
				String temp = mDescEditText.getText().toString();
				if (temp != null && temp.length() > maxLen) {
					temp = temp.substring(0, maxLen);
					mDescEditText.setText(temp);

					mDescEditText.setSelection(temp.length());
				}
				Util.toastMessage(
						ServiceHelpReleaseActivity.this,
						"最多只能输入"+maxLen+"个字符",
						Toast.LENGTH_SHORT);
			}
		}
	};

	// 语音开始录音显示
	private void showToast() {
		// Shows the recording popup centred over the window; the frame animation is started in a
		// posted runnable, after the popup has been shown.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popToastView = mInflater.inflate(
				R.layout.voice_recording_dialog, null);
		mPopToast = new PopupWindow(popToastView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x000000);
		// 设置弹出窗体的背景
		mPopToast.setBackgroundDrawable(dw);
		mPopToast.setOutsideTouchable(true);
		mPopToast.setAnimationStyle(android.R.style.Animation_Dialog);
		// 设置弹出窗体显示的位置
		mPopToast.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
				0);
		mHandler.post(new Runnable() {

			public void run() {
				ImageView image = (ImageView) popToastView
						.findViewById(R.id.dialog_img);
				image.setBackgroundResource(R.anim.voice_anim);
				AnimationDrawable animion = (AnimationDrawable) image
						.getBackground();
				animion.start();
			}
		});
	}

	/**
	 * Reacts only to "edit_no_pic": refreshes the tiles and shrinks the grid back to one row.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("edit_no_pic")) {
				adapter.notifyDataSetChanged();
				resetGridLayout(1);
			}

		}

	}
}
