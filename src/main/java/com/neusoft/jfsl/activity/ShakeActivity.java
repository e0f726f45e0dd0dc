/*
 * Shows the shake-to-draw lottery screen: onCreate fetches the campaign info on a worker thread,
 * and a shake then requests one draw on another worker thread. Both threads only post results to
 * mHandler, which updates the views on the main thread. The shake listener is stopped at each
 * shake and restarted by the handler branch that ends it, so one shake produces at most one draw
 * request. The campaign info in mLotteryInfo, the campaign state and the remaining count are
 * shared fields, set by the handler and read by the shake callback.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.Lottery;
import com.neusoft.jfsl.api.model.LotteryInfo;
import com.neusoft.jfsl.api.request.LotteryInfoRequest;
import com.neusoft.jfsl.api.request.LotteryRequest;
import com.neusoft.jfsl.api.response.LotteryInfoResponse;
import com.neusoft.jfsl.api.response.LotteryResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;

/**
 * 摇一摇
 * 
 */
public class ShakeActivity extends TitleActivity {
	/** 广告图片 **/
	private ImageView mAdView = null;
	private LinearLayout mRestLayout;	// 剩余次数
	private TextView mRestMessage;		// 摇奖已结束

	
	/** 振动和音效 */
	private ShakeListener mShakeListener = null;
	/**
	 * Holds the sound currently playing; startVibrato releases the previous one before replacing
	 * it, and onDestroy releases whatever is left.
	 */
	private MediaPlayer mPlayer;
	private Vibrator mVibrator = null;

	/** 摇奖跳出的Dialog */
	private Dialog mSuccessDialog;
	private Dialog mLotteryInfoDialog;
	private ProgressBar mProgressBar;

	/** 活动状态 */
	private static final int STATE_END = 0;	// 摇奖结束状态
	@SuppressWarnings("unused")
	private static final int STATE_START = 1;// 摇奖开始状态
	/**
	 * Stays -1 until the info arrives; it is only compared with STATE_END, so -1 counts as a
	 * running campaign.
	 */
	private int mLotteryInfoState = -1;		// 活动状态

	/** 摇奖结果 */
	@SuppressWarnings("unused")
	private static final int STATE_FAILED = 0;
	@SuppressWarnings("unused")
	private static final int STATE_SUCCESS = 1;
	
	/** 广告图片地址 **/
	private String mAdPathString = "";
	/** 剩余次数 */
	private int mRestCount = -1;
	/** 抽奖活动信息 */
	private LotteryInfo mLotteryInfo;

	/** 用户 */
	private User mCurrentUser;
	/** 抽奖信息 */
	private Lottery mLottery;
	
	// 消息类型
	private static final int MSG_LOTTERY_INFO = 0;	// 抽奖活动信息
	/**
	 * Each background result is posted as one of these codes and dispatched in
	 * mHandler.handleMessage.
	 */
	private static final int MSG_LOTTERY_RESULT = 1;
	private static final int MSG_LOTTERY_STATE_END = 2;
	private static final int MSG_NETWORK_ERROR = 3;
	private static final int MSG_REFRESH_AD = 4;
	private static final int MSG_HAS_NO_CHANCE = 5;
	
	// 动画相关
	private AnimationDrawable mAnimationDrawable = null;
	/**
	 * Cleared by mHttpRunnable once the info request returns, and set again when the handler
	 * processes MSG_LOTTERY_INFO or MSG_NETWORK_ERROR; onShake ignores shakes while it is false.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mCurrentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		// Shows the bundled default ad until a downloaded image replaces it through
		// MSG_REFRESH_AD.
		initAdView("");	// 初始化广告图片
		initShakeListener();

		// 获取摇奖信息
		Util.showProgressDialog(this, getResources().getString(R.string.data_loading));
		// The progress dialog opened above is closed by the handler when either the info or a
		// network error arrives.
		if (flag) {
			new Thread(mHttpRunnable).start();
		}
		initView();
	}
	
	private void initView() {
		// Records the screen size that scaleBitmap reads through Util.getDeviceWidth.
		Util.setDeviceWidthHeight(this);

		mRestLayout = (LinearLayout) findViewById(R.id.rest_layout);
		mRestMessage = (TextView) findViewById(R.id.rest_message);

		TitleBarView lotteryBar = (TitleBarView) findViewById(R.id.shake_title_bar);
		lotteryBar.setListener(this);

		ImageView lotteryInfo = (ImageView) findViewById(R.id.lottery_info);
		lotteryInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// mLotteryInfo is null until the info request succeeds; the dialog then opens
				// without loading a page.
				showLotteryInfo(mLotteryInfo);
			}
		});
	}

	private void startShakeListener() {
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	/**
	 * 下载摇奖广告
	 */
	private void downloadAd() {
		new Thread(new Runnable() {
			public void run() {
				// Runs only from the MSG_LOTTERY_INFO branch, after mLotteryInfo has been set; the
				// image is refreshed only when downloadAdCover reports a new file.
				if (downloadAdCover(mLotteryInfo.getAdImgUrl())) {
					mHandler.sendEmptyMessage(MSG_REFRESH_AD);
				}
			}
		}).start();
	}

	private Boolean downloadAdCover(String adPath) {
		String urlpath = adPath;
		boolean isUpdate = false;
		String savePath = Constants.LOCAL_FOLDER_PATH;

		// For a path like a/b/ad.png the last slash is at index 3, so the suffix is ad.png and the
		// file goes to LOCAL_FOLDER_PATH plus ad.png.
		int suffixPos = urlpath.lastIndexOf("/");
		if (suffixPos < 0) {
			Logger.e("Lottery Ad", "" + urlpath);
		}
		// With no slash, suffixPos is -1 and substring(0) keeps the whole string.
		String suffix = urlpath.substring(suffixPos + 1);
		
		// The handler later reads this field when MSG_REFRESH_AD arrives.
		mAdPathString = savePath + suffix;

		// This branch applies when the suffix is empty, that is, when the path ends with a slash;
		// it downloads only if the folder does not exist yet.
		if (null != savePath && savePath.equals(mAdPathString)) {
			File file = new File(savePath);
			if (!file.exists()) {
				Util.downloadFile(urlpath, savePath);
				isUpdate = true;
			}

		} else {
			// Otherwise the file is downloaded on every call and reported as updated.
			Util.downloadFile(urlpath, mAdPathString);
			isUpdate = true;
		}
		return isUpdate;
	}

	/**
	 * 初始化广告图片
	 * 
	 * @param adPath 广告图片的本地路径
	 */
	private void initAdView(String adPath) {
		// The click listener is attached once; later calls only swap the bitmap.
		if (mAdView == null) {
			mAdView = (ImageView) findViewById(R.id.adView);
			mAdView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mLotteryInfo != null) {
						Intent intent = new Intent();
						intent.setClass(ShakeActivity.this, WebActivity.class);
						intent.putExtra("KEY_URL", mLotteryInfo.getAdTargetUrl());
						intent.putExtra("title", "");	// 广告页加载title
						startActivity(intent);
					}
				}
			});
		}
		// Uses the local file if it exists, otherwise the bundled drawable.
		File file = new File(adPath);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(adPath);
			// If decoding fails, the previous image stays in place.
			if (bitmap != null) {
				bitmap = scaleBitmap(bitmap);
				mAdView.setImageBitmap(bitmap);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ad);
			bitmap = scaleBitmap(bitmap);
			mAdView.setImageBitmap(bitmap);
		}
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap){
		float sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		int screenWidth = Util.getDeviceWidth();
		// sourceWidth is a float, so the ratio is not truncated; for example, a 640x200 image on a
		// 1080-wide screen gives 1080/640 = 1.6875, times 200 = 337.5, so the image becomes
		// 1080x337.
		int scaleHeight = (int) ((screenWidth / sourceWidth) * (sourceHeight));
		return Bitmap.createScaledBitmap(bitmap, screenWidth, scaleHeight, false);
	}

	/**
	 * 初始化振动
	 */
	private void initShakeListener() {
		mShakeListener = new ShakeListener(ShakeActivity.this);
		// The listener starts out stopped; onResume starts it.
		mShakeListener.stop();

		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			public void onShake() {
				if (flag) {
					startAnim();

					// Stopping here keeps further shakes from starting a second draw until a
					// handler branch calls startShakeListener.
					mShakeListener.stop();
					closeDialog();

					// mRestCount starts at -1, so a shake before the info arrives takes the
					// no-chance branch.
					int restTime = mRestCount;
					if (restTime == 0 || restTime < 0) {
						mHandler.sendEmptyMessage(MSG_HAS_NO_CHANCE);
					} else if (mLotteryInfoState == STATE_END) {
						mHandler.sendEmptyMessage(MSG_LOTTERY_STATE_END);
					} else {
						startVibrato();
						// The Handler is created on the main thread; after 2000 ms it starts the
						// draw request, and by then the 1400 ms vibration pattern has finished.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								new Thread(mShakeRunnable).start();
								mVibrator.cancel();
								// The start sound is released here; the result sound is created
								// later by handleLottery.
								mPlayer.release();
							}
						}, 2000);
					}
				}
			}
		});
	}

	/** 
	 * 关闭摇奖后跳出的dialog 
	 */
	private void closeDialog() {
		if (mSuccessDialog != null) {
			mSuccessDialog.dismiss();
		}
		if (mLotteryInfoDialog != null) {
			mLotteryInfoDialog.dismiss();
		}
		// Also closes the progress dialog that Util manages.
		Util.closeDialog();
	}

	/**
	 * 启动动画
	 */
	private void startAnim() {
		// The animation drawable is loaded once and reused on each later shake.
		if (mAnimationDrawable == null) {
			ImageView imageView = (ImageView) this.findViewById(R.id.shake_img);
			imageView.setImageResource(R.anim.lottery_anim);
			mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
		}
		mAnimationDrawable.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnim() {
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}

	}

	/**
	 * 设置剩余次数
	 */
	private void refreshRestCount(int count) {
		
		// An ended campaign shows the end message instead of the count; any other state shows the
		// count.
		if (mLotteryInfoState == STATE_END) {
			// 抽奖活动结束
			mRestMessage.setVisibility(View.VISIBLE);
			mRestLayout.setVisibility(View.GONE);
			mRestMessage.setText(getResources().getString(R.string.lottery_end));
		} else {
			// 抽奖活动开始
			mRestMessage.setVisibility(View.GONE);
			mRestLayout.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.rest_count);
			textView.setText(String.valueOf(count));
		}

	}
	
	private void handleLottery() {
		int state = mLottery.getState();
		// State 0 plays the failure sound and shows a toast, state 1 shows the prize dialog, and
		// any other value does nothing.
		if (state == 0) {
			failedSound();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.shake_failed_content), Toast.LENGTH_SHORT).show();
		} else if (state == 1) {
			successSound();
			showSuccessDialog();
		}
	}
	
	/**
	 * 摇奖成功的时候
	 */
	private void showSuccessDialog(){
		// The dialog is built once and reused; only its text changes between wins.
		if ( mSuccessDialog == null ) {
			mSuccessDialog = new Dialog(ShakeActivity.this, R.style.Theme_Dialog);
			mSuccessDialog.setContentView(R.layout.lottery_success_pop);
		}
		
		TextView textView = (TextView) mSuccessDialog.findViewById(R.id.sucess_content);
		String contentString = getResources().getString(R.string.shake_success_content);
		// The # placeholder in the string resource is replaced by the prize name.
		contentString = contentString.replace("#", mLottery.getName() );
		textView.setText(contentString);
		mSuccessDialog.setCanceledOnTouchOutside(true);
		mSuccessDialog.show();
	}

	/**
	 * 启动音乐与震动
	 */
	private void startVibrato() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(this, R.raw.start);
		mPlayer.setLooping(false);
		mPlayer.start();
		// The pattern alternates off and on times (off 500, on 200, off 500, on 200), and a repeat
		// index of -1 plays it only once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * 摇奖成功的音效
	 */
	private void successSound() {
		mPlayer = MediaPlayer.create(this, R.raw.succes);
		mPlayer.setLooping(false);
		mPlayer.start();
	}

	/**
	 * 摇奖失败的音效
	 */
	private void failedSound() {
		mPlayer = MediaPlayer.create(this, R.raw.failed);
		mPlayer.setLooping(false);
		mPlayer.start();
	}

	/**
	 * 详细信息
	 * 
	 * @param lotteryInfo 抽奖活动信息
	 */
	private void showLotteryInfo(LotteryInfo lotteryInfo) {
		
		// A new dialog is built on every tap, and the reference to it replaces the previous one.
		mLotteryInfoDialog = new Dialog(ShakeActivity.this, R.style.Theme_Dialog);
		mLotteryInfoDialog.setContentView(R.layout.lottery_info_pop);
		
		if (lotteryInfo != null) {

			WebView webView = (WebView) mLotteryInfoDialog.findViewById(R.id.lottery_info_web);
			mProgressBar = (ProgressBar) mLotteryInfoDialog.findViewById(R.id.lottery_info_progressbar);

			webView.setWebViewClient(new WebViewClient() {
				
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mProgressBar.setVisibility(View.VISIBLE);
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mProgressBar.setVisibility(View.INVISIBLE);
				}

				// Links open inside the same WebView instead of leaving the dialog.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(lotteryInfo.getTargetUrl());
		}

		View close = mLotteryInfoDialog.findViewById(R.id.pop_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLotteryInfoDialog.dismiss();
			}
		});

		mLotteryInfoDialog.setCanceledOnTouchOutside(true);
		mLotteryInfoDialog.show();
	}

	/***
	 * 抽奖详情
	 */
	@Override
	public void onClickLotteryButton() {
		Intent intent = new Intent();
		intent.setClass(this, LotteryDetailActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onStop, so shakes are only detected while the screen is visible.
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialogs and releases the last sound when the activity is destroyed.
		closeDialog();
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread even for messages posted by the worker threads.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOTTERY_STATE_END:
				// Reached when a shake happens after the campaign has ended; it restarts the
				// listener so the user can shake again.
				Util.toastMessage(ShakeActivity.this,
						getResources().getString(R.string.lottery_end), Toast.LENGTH_SHORT);
				startShakeListener();
				stopAnim();
				mRestMessage.setVisibility(View.VISIBLE);
				mRestLayout.setVisibility(View.GONE);
				mRestMessage.setText("摇奖活动已结束");
				break;
			case MSG_LOTTERY_INFO:
				// Code 0 means the info is valid; any other code still updates the remaining count
				// and shows the server message.
				if (msg.getData().getInt("code") == 0) {
					mLotteryInfo = (LotteryInfo) msg.obj;
					// Integer.valueOf turns the campaign state into the number compared with
					// STATE_END.
					mLotteryInfoState = Integer.valueOf(mLotteryInfo.getState());
					mRestCount = msg.getData().getInt("rest");
					refreshRestCount(mRestCount);
					startShakeListener();
					downloadAd();
				} else {
					mRestCount = msg.getData().getInt("rest");
					Util.toastMessage(ShakeActivity.this, msg.getData()
							.getString("msg"), Toast.LENGTH_SHORT);
				}
				flag = true;
				Util.closeDialog();
				break;
			case MSG_LOTTERY_RESULT:
				if (msg.getData().getInt("code") == 0) {
					mLottery = (Lottery) msg.obj;
					mRestCount = msg.getData().getInt("rest");
					refreshRestCount(mRestCount);
					handleLottery();
				} else {
					mRestCount = msg.getData().getInt("rest");
					Util.toastMessage(ShakeActivity.this, msg.getData()
							.getString("msg"), Toast.LENGTH_SHORT);
				}
				// Runs for both success and error codes, ending the current shake cycle.
				startShakeListener();
				stopAnim();
				break;
			case MSG_HAS_NO_CHANCE:
				startShakeListener();
				stopAnim();
				mRestMessage.setVisibility(View.VISIBLE);
				mRestLayout.setVisibility(View.GONE);
				mRestMessage.setText("摇奖机会已用完");
				Util.toastMessage(ShakeActivity.this, getResources().getString(R.string.lottery_no_chance),
						Toast.LENGTH_SHORT);
				break;
			case MSG_REFRESH_AD:
				initAdView(mAdPathString);
				break;
			// Also ends a pending shake, since the draw request reports its failures here too.
			case MSG_NETWORK_ERROR:
				Util.closeDialog();
				startShakeListener();
				stopAnim();
				Util.toastMessage(ShakeActivity.this, getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT);
				flag = true;
				break;
			default:
				break;
			}
		}
	};

	private Runnable mShakeRunnable = new Runnable() {
		public void run() {
			LotteryRequest lotteryRequest = new LotteryRequest();
			// The token is sent only when a user is logged in.
			if (mCurrentUser != null) {
				String token = mCurrentUser.getToken();
				lotteryRequest.setToken(token);
			}
			LotteryResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(lotteryRequest);
			} catch (HttpApiException e) {
				e.printStackTrace();
				// The network error is reported once here, so the check below is skipped.
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				return;
			}
			Message msg = android.os.Message.obtain();
			Bundle data = new Bundle();
			// A response without a prize is reported as a network error, even if it carries a
			// server code.
			if (response != null && response.getPrize() != null) {
				data.putInt("code", response.getCode());
				data.putString("msg", response.getMsg());
				data.putInt("total", response.getTotalTime());
				data.putInt("rest", response.getSurplusTime());
				msg.setData(data);
				msg.obj = response.getPrize();
				msg.what = MSG_LOTTERY_RESULT;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		}
	};

	private Runnable mHttpRunnable = new Runnable() {
		public void run() {
			LotteryInfoRequest lotteryInfoRequest = new LotteryInfoRequest();
			LotteryInfoResponse response = null;
			if (mCurrentUser != null) {
				String token = mCurrentUser.getToken();
				lotteryInfoRequest.setToken(token);
			}
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(lotteryInfoRequest);
				// Runs only when execute returned without throwing; on exception the handler's
				// network error branch sets flag again.
				flag = false;
			} catch (HttpApiException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				return;
			}
			Message msg = android.os.Message.obtain();
			Bundle data = new Bundle();
			if (response != null && response.getLottery() != null) {
				data.putInt("code", response.getCode());
				data.putString("msg", response.getMsg());
				data.putInt("total", response.getTotalTime());
				data.putInt("rest", response.getSurplusTime());
				msg.setData(data);
				msg.obj = response.getLottery();
				msg.what = MSG_LOTTERY_INFO;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		}
	};

}
