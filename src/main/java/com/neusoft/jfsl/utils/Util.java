/*
 * Static helpers grouped by area: dialogs and toasts, device metrics, storage, network and
 * download, bitmaps, text checks and digests, relative time, usage tracking and chat. Static state
 * links some of them. sProgressDialog holds the one progress dialog, which showProgressDialog
 * replaces and closeDialog clears. Metrics cached by setDeviceWidthHeight take precedence over
 * system values. A single lazily built JobManager runs the tracking jobs. UI work that may come
 * from worker threads goes through runOnMain. The two-button dialog is the only instance API, and
 * it keeps its listener in a field of the Util object.
 */
package com.neusoft.jfsl.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeEditPSWActivity;
import com.neusoft.jfsl.api.MsgCollectJob;
import com.neusoft.jfsl.api.MsgSendJob;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 公共工具：对话框、提示、设备、存储、网络、图片、文本校验、时间、埋点、聊天
 */
public class Util {

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread loads the
	 * class.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only one progress dialog is tracked at a time: showProgressDialog replaces it and
	 * closeDialog sets it to null.
	 */
	private static Dialog sProgressDialog;
	/**
	 * Stays 0 until setDeviceWidthHeight runs; the getters treat 0 as "not set" and fall back to
	 * system metrics.
	 */
	private static int sDeviceWidth;
	private static int sDeviceHeight;
	private static float sDeviceDensity;
	/**
	 * Built on first use by jobManager().
	 */
	private static JobManager sJobManager;

	/**
	 * Stored per instance and read at click time, so it can be set after onCreateTwoBtnDialog
	 * builds the dialog.
	 */
	private OnClickTwoBtnDialogListener mTwoBtnDialogListener;

	public interface OnClickTwoBtnDialogListener {
		void onClickBtn1();

		void onClickBtn2();
	}

	/** 在主线程执行，已在主线程时立即执行 */
	private static void runOnMain(Runnable r) {
		// Comparing loopers tells whether the caller is on the UI thread. Running inline there
		// keeps the caller's order of work; any other thread posts the work and returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sMainHandler.post(r);
		}
	}

	// ---------------- 提示与对话框 ----------------

	/** 可在任意线程调用 */
	public static void toastMessage(final Context context, final String msg, final int duration) {
		// A Toast must be made on a thread with a looper, hence the hop to the main thread.
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	public static Dialog showProgressDialog(Context context) {
		return showProgressDialog(context, context.getString(R.string.data_loading));
	}

	/** 显示等待框，由closeDialog关闭 */
	public static Dialog showProgressDialog(Context context, String msg) {
		// Closing first means a second call never leaves an earlier dialog on screen with no
		// reference left to close it.
		closeDialog();
		sProgressDialog = onCreateDialog(0, context, msg);
		sProgressDialog.show();
		return sProgressDialog;
	}

	/** 关闭showProgressDialog打开的等待框，可在任意线程调用 */
	public static void closeDialog() {
		// The field is cleared before the dismiss is posted. A showProgressDialog that runs in
		// between stores its new dialog, and this runnable still dismisses only the old one.
		final Dialog dialog = sProgressDialog;
		sProgressDialog = null;
		if (dialog != null) {
			runOnMain(new Runnable() {
				public void run() {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (IllegalArgumentException e) {
						// 所属页面已关闭
					}
				}
			});
		}
	}

	/** 创建(不显示)带文字的等待框 */
	public static Dialog onCreateDialog(int id, Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		((TextView) dialog.getCustomView().findViewById(R.id.dialog_message)).setText(msg);
		return dialog;
	}

	/** 只有一个按钮的提示框，点按钮关闭 */
	public static void showToastDialog(Context context, String msg, String btn) {
		// Declared final so the button's click listener can dismiss it.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		LinearLayout layout = newDialogLayout(context, null, msg);
		Button button = new Button(context);
		button.setText(btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(button);
		dialog.setContentView(layout);
		dialog.show();
	}

	/** 两个按钮的对话框；按钮不关闭对话框，只通知setTwoBtnDialogListener设置的监听 */
	public Dialog onCreateTwoBtnDialog(Context context, String title, String msg, String btn1, String btn2) {
		// The dialog is returned unshown. The caller shows it and must dismiss it from its
		// listener, since neither button closes it.
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		LinearLayout layout = newDialogLayout(context, title, msg);
		LinearLayout buttons = new LinearLayout(context);
		Button button1 = new Button(context);
		button1.setText(btn1);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mTwoBtnDialogListener != null) {
					mTwoBtnDialogListener.onClickBtn1();
				}
			}
		});
		Button button2 = new Button(context);
		button2.setText(btn2);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mTwoBtnDialogListener != null) {
					mTwoBtnDialogListener.onClickBtn2();
				}
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(button1, lp);
		buttons.addView(button2, lp);
		layout.addView(buttons);
		dialog.setContentView(layout);
		return dialog;
	}

	public void setTwoBtnDialogListener(OnClickTwoBtnDialogListener listener) {
		mTwoBtnDialogListener = listener;
	}

	private static LinearLayout newDialogLayout(Context context, String title, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16dp is converted once and reused for the outer padding and for the message's top and
		// bottom padding.
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xFFFFFFFF);
		// A null title adds no title view; showToastDialog relies on this.
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			layout.addView(titleView);
		}
		TextView msgView = new TextView(context);
		msgView.setText(msg);
		msgView.setPadding(0, padding, 0, padding);
		layout.addView(msgView);
		return layout;
	}

	/** 带标题的选项列表框，点选项交给listener */
	public static Dialog showActionPopWindow(Context context, String title, AdapterView.OnItemClickListener listener,
			String[] items) {
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View view = View.inflate(context, R.layout.information_long_press_action, null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		ListView list = (ListView) view.findViewById(R.id.action_list);
		// Each item uses the platform's one-line list layout. The position passed to listener
		// matches the index in items.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(listener);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	// ---------------- 设备 ----------------

	public static void setDeviceWidthHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in pixels of the default display, as the activity reports them.
		sDeviceWidth = dm.widthPixels;
		sDeviceHeight = dm.heightPixels;
		sDeviceDensity = dm.density;
	}

	/** 未调用setDeviceWidthHeight时取系统显示参数 */
	public static int getDeviceWidth() {
		return sDeviceWidth > 0 ? sDeviceWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return sDeviceHeight > 0 ? sDeviceHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static float getDeviceDesity() {
		return sDeviceDensity > 0 ? sDeviceDensity : Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Delegates to DensityUtil, which rounds by adding 0.5.
	 */
	public static int dip2px(Context context, int dip) {
		return DensityUtil.dip2px(context, dip);
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 当前版本名，取不到时为null */
	public static String getLocalVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// ---------------- 存储 ----------------

	public static boolean isSDcardAvailable() {
		// Same test as existSDCard: the external storage state must equal MEDIA_MOUNTED.
		return existSDCard();
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡根目录，没有SD卡时为"" */
	public static String getSDPath() {
		return existSDCard() ? Environment.getExternalStorageDirectory().toString() : "";
	}

	// ---------------- 网络 ----------------

	public static boolean isNetworkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network, and that case yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected Wi-Fi network counts; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 下载到localPath(目录不存在时创建)，成功返回true；失败时不留下文件 */
	public static boolean downloadFile(String url, String localPath) {
		File file = new File(localPath);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Creates missing parent folders. If that fails, opening the FileOutputStream throws
			// and the catch handles it.
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closing out before returning flushes the last bytes, and the finished file stays at
			// localPath.
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			Logger.e("Util", e, "downloadFile " + url);
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
			// Any exception, including one in the middle of the copy, deletes the partial file, so
			// a later FileHelper call does not find a truncated download.
			file.delete();
			return false;
		}
	}

	/**
	 * Errors from close during cleanup are swallowed so that the method still returns false.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}

	// ---------------- 图片 ----------------

	/** 文件不存在或无法解码时为null */
	public static Bitmap getLocalBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** 圆角图片，bitmap为null时返回null */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the output an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Draws the rounded mask first; pixels is the corner radius on both axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source bitmap only where the mask was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height with filtering, without keeping the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 照片的EXIF旋转角度：0、90、180或270 */
	public static int readPictureDegree(String path) {
		try {
			// A missing orientation tag reads as ORIENTATION_NORMAL and falls through to 0;
			// flipped orientations also give 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			Logger.e("Util", e, "readPictureDegree " + path);
		}
		// Also reached when the file cannot be read, so such callers do no rotation.
		return 0;
	}

	public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The result is sized to the rotated bounds, so a 90-degree turn of 400x300 yields
		// 300x400.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 用UIL显示网络图片或本地文件(以"/"开头的路径) */
	public static void defaultDisplayImage(String url, ImageView imageView) {
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		// no_img shows while loading, for an empty URI and on failure. Loaded images are cached
		// both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_img)
				.showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	// ---------------- 文本与校验 ----------------

	/** 保留两位小数，如"3.5"得"3.50"；不是数字时原样返回 */
	public static String getFormatPrice(String price) {
		try {
			// parseDouble throws on null or non-numeric text, and the catch then returns the input
			// unchanged; "12" gives "12.00".
			return new DecimalFormat("0.00").format(Double.parseDouble(price));
		} catch (Exception e) {
			return price;
		}
	}

	/** 两数之积，保留两位小数 */
	public static float twofloatResult(float a, float b) {
		// Going through Float.toString keeps the short decimal form: 2.345f x 1 becomes 2.345 x
		// 1.0, which HALF_UP rounds to 2.35 before the conversion back to float.
		return new BigDecimal(Float.toString(a)).multiply(new BigDecimal(Float.toString(b)))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static boolean isInteger(String str) {
		// An optional minus sign, then digits only. There is no length limit, so text too large
		// for int or long still matches.
		return str != null && str.matches("-?\\d+");
	}

	public static boolean isMobileNO(String mobile) {
		// Exactly 11 digits starting with 1. No "+", spaces or country code are accepted.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean isMail(String mail) {
		return mail != null && mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 含字母、数字、下划线和汉字以外的字符 */
	public static boolean hasSpecialCharacter(String str) {
		// An empty string returns false, because * also matches zero characters.
		return !str.matches("[\\w\\u4e00-\\u9fa5]*");
	}

	/** 只保留字母和数字，用作文件名 */
	public static String StringFilter(String str) {
		// The filtering rules live in AboutMeEditPSWActivity.stringFilter.
		return AboutMeEditPSWActivity.stringFilter(str);
	}

	public static String md5(String str) {
		return digest("MD5", str);
	}

	public static String sha1(String str) {
		return digest("SHA-1", str);
	}

	/** 小写十六进制摘要 */
	private static String digest(String algorithm, String str) {
		try {
			// The text is encoded as UTF-8 before hashing, so the digest does not depend on the
			// device's default charset.
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255, and %02x pads it to two digits, so
				// MD5 gives 32 characters and SHA-1 gives 40.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Both algorithm names and UTF-8 are standard on the platform, so the checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static HashMap<String, String> newHashMap() {
		return new HashMap<String, String>();
	}

	// ---------------- 时间 ----------------

	/**
	 * 两个时间戳(秒)之差，如"5分钟"、"3小时"；调用者再接"前"或"发布"。时间戳不是数字时为""
	 */
	public static String calculateTime(Context context, String now, String created) {
		try {
			// A negative difference, such as a created time later than now, is clamped to 0
			// seconds.
			long seconds = Math.max(0, Long.parseLong(now) - Long.parseLong(created));
			// Each unit truncates: 3599 seconds is 59 minutes, 7200 is 2 hours, and 90000 is 1
			// day.
			if (seconds < 60) {
				return seconds + context.getString(R.string.time_unit_seconds);
			} else if (seconds < 3600) {
				return seconds / 60 + context.getString(R.string.time_unit_minutes);
			} else if (seconds < 86400) {
				return seconds / 3600 + context.getString(R.string.time_unit_hours);
			}
			return seconds / 86400 + context.getString(R.string.time_unit_days);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	// ---------------- 埋点 ----------------

	public static void collectMsg(Rule rule) {
		// Passes an empty id when the action has no target object.
		collectMsg(rule, "");
	}

	/** 记录一条操作(MsgCollectJob)；记录存好后由它调用sendCollectedMsg */
	public static void collectMsg(Rule rule, String id) {
		// Whole seconds since the epoch, the same unit that calculateTime compares.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// Queued in the background so the caller never waits on storage; the action is named by
		// rule.name().
		jobManager().addJobInBackground(new MsgCollectJob(rule.name(), time, id));
	}

	/** 让MsgSendJob把已存的记录发给服务器 */
	public static void sendCollectedMsg() {
		jobManager().addJobInBackground(new MsgSendJob());
	}

	/**
	 * synchronized so that concurrent first calls build only one manager. It is built on the
	 * application context, and maxConsumerCount(1) runs the collect and send jobs one at a time.
	 */
	private static synchronized JobManager jobManager() {
		if (sJobManager == null) {
			Context context = JfslApplication.getInstance();
			sJobManager = new JobManager(context, new Configuration.Builder(context).maxConsumerCount(1).build());
		}
		return sJobManager;
	}

	// ---------------- 聊天 ----------------

	public static void vibratorBegin(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 300, 200, 300 }, -1);
	}

	public static void ring(Context context) {
		// create returns null when the sound cannot be prepared, which the check below handles.
		// Each ring makes its own player, released in onCompletion when playback ends.
		MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	/**
	 * 会话号：群聊(type 1)按群，其他按双方(不分收发方向)，同一会话的消息得到同一值
	 */
	public static int getConversation(int source, String target, int type) {
		// Group chats are keyed only by the group target, so every member's messages share one
		// value.
		if (type == 1) {
			return ("1:" + target).hashCode();
		}
		String from = String.valueOf(source);
		String to = String.valueOf(target);
		// Ordering the two ids as strings makes both directions build the same key. For example,
		// source 7 and target "12" give "0:12:7" either way, because "12" sorts before "7".
		return (from.compareTo(to) < 0 ? "0:" + from + ":" + to : "0:" + to + ":" + from).hashCode();
	}

	/**
	 * 聊天文件的本地路径：语音("vo")在voices/下以.amr结尾，图片在images/下以文件类型结尾；mkdirs为true时创建目录
	 */
	public static String createFilePath(int type, String fileType, long fkey, String suffix, boolean mkdirs) {
		boolean voice = "vo".equals(fileType);
		// The Constants folders are used as prefixes, so each must end with a path separator.
		String dir = voice ? Constants.NEIGHBOR_VO_MSG : Constants.NEIGHBOR_IMAGE_MSG;
		if (mkdirs) {
			new File(dir).mkdirs();
		}
		// For example, fkey 42, suffix "_s" and fileType "jpg" give NEIGHBOR_IMAGE_MSG +
		// "42_s.jpg". A voice file ignores fileType and always ends in .amr.
		return dir + fkey + suffix + "." + (voice ? "amr" : fileType);
	}

	// ---------------- 其他 ----------------

	/** 清除缓存时把当前用户的邻居列表时间戳重置为0 */
	public static void resetUserNeighborListMark(Context context) {
		// The key combines user id and district id, so only the current user's list for the
		// current district is reset. A current user must be set.
		SharedPreferencesUtil.saveToFile(context,
				"neighbor_timeStamp_" + JfslApplication.getInstance().getCurrentUser().getUserId() + "_" + JfslApplication.getInstance().getCurrentUser().getDistrictId(), "0");
	}
}
