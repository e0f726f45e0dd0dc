/*
 * Downloads a file, such as an APK, over HTTP into external storage on a worker thread while a
 * dialog shows its progress, then hands the file to the package installer. The worker reports the
 * total length, each chunk read and any failure as messages to a Handler, which updates the dialog
 * or shows a toast. downLoadApk must build the dialog views before starting the thread, because
 * the Handler writes to them. In forced mode the cancel button is hidden, and any failure or a
 * successful install hand-off ends the process.
 */
package com.neusoft.jfsl.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
	/**
	 * Message codes for the handler; DOWN_ERROR is zero, so a Message with no what set would be
	 * taken as a download failure.
	 */
	private static final int UPDATA_CLIENT = 1;
	private static final int GET_UNDATAINFO_ERROR = 2;
	private static final int SDCARD_ERROR = 3;
	private static final int UPDATE_VIEW = 4;
	private static final int SETMAX_LENGTH = 5;
	private static final int DOWN_ERROR = 0;
	private static final int EXIT = 6;
	private Dialog dialog;
	private Context mContext;
	private Button cancel;
	private ProgressBar pb;
	private Thread mThread;
	private TextView fileSize;
	private TextView process;
	/**
	 * fileLength comes from SETMAX_LENGTH; lastGetLength and minRefreshLength limit how often
	 * UPDATE_VIEW repaints.
	 */
	private int fileLength;
	private int lastGetLength;
	private int minRefreshLength;
	private boolean isForceUpdate = false;
	private File downLoadFile;

	public DownLoadManager(Context context) {
		this.mContext = context;
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so this object
	 * must be created on a thread that has one, normally the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(mContext.getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_SHORT).show();
				if (isForceUpdate)
					handler.sendEmptyMessageDelayed(EXIT, 500);

				break;
			case SDCARD_ERROR:
				Toast.makeText(mContext.getApplicationContext(), "内存卡不可用", Toast.LENGTH_SHORT)
						.show();
				if (isForceUpdate)
					handler.sendEmptyMessageDelayed(EXIT, 500);
				break;
			case DOWN_ERROR:
				Toast.makeText(mContext.getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT)
						.show();
				if (isForceUpdate)
					handler.sendEmptyMessageDelayed(EXIT, 500);
				break;
			case UPDATE_VIEW:
				// Unknown length (-1) leaves the bar indeterminate and skips all progress text.
				if (fileLength <= 0)
					break;
				if (lastGetLength == 0) {
					lastGetLength = msg.arg1;
					pb.setProgress(msg.arg1);

					float percent = ((float) msg.arg1) / ((float) fileLength) * 100;
					process.setText(String.valueOf((int) percent) + "%");
					return;
				}

				if (msg.arg1 == fileLength) {
					pb.setProgress(msg.arg1);
					process.setText(100 + "%");
					return;
				}
				// Example: fileLength 10,485,760 gives minRefreshLength 52,428, so the bar redraws
				// about every half percent.
				if (msg.arg1 - lastGetLength >= minRefreshLength) {
					pb.setProgress(msg.arg1);
					float percent = ((float) msg.arg1) / ((float) fileLength) * 100;
					process.setText(String.valueOf((int) percent) + "%");
					lastGetLength = msg.arg1;
					return;
				}

				break;

			case SETMAX_LENGTH:
				fileLength = msg.arg1;
				// SETMAX_LENGTH is sent before any chunk from the same thread, so it is handled
				// first.
				if (fileLength <= 0) {
					pb.setIndeterminate(true);
					break;
				}
				pb.setMax(msg.arg1);
				// Example: 1,500,000 bytes is 1.4305 MB, rounded half-up to 1.43 and shown as
				// "1.43M".
				BigDecimal bd = new BigDecimal(msg.arg1 * 1.0f / (1024 * 1024));
				float sizeInMb = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				fileSize.setText(String.valueOf(sizeInMb) + "M");
				minRefreshLength = fileLength / 200;
				break;

			case EXIT:
				// Last case, so no break is needed.
				System.exit(0);

			}
		}
	};

	public void downLoadApk(final String path, final boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
		dialog = new Dialog(mContext, R.style.Theme_Dialog);

		dialog.setContentView(R.layout.update_process);
		pb = (ProgressBar) dialog.findViewById(R.id.down_pb);
		cancel = (Button) dialog.findViewById(R.id.btn_1);
		fileSize = (TextView) dialog.findViewById(R.id.size);
		process = (TextView) dialog.findViewById(R.id.process);
		dialog.show();

		dialog.setCanceledOnTouchOutside(false);
		mThread = new Thread() {

			public void run() {
				try {
					downLoadFile = getFileFromServer(path);
					// After a cancel the interrupt flag is still set, so sleep throws at once and
					// the catch returns silently.
					sleep(1200);
					if (downLoadFile != null) {
						installApk(downLoadFile, isForceUpdate);
					}

					dialog.dismiss();

				} catch (Exception e) {
					dialog.dismiss();
					if (e instanceof InterruptedException)
						return;
					Message msg = Message.obtain();
					msg.what = DOWN_ERROR;

					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		};

		if (isForceUpdate) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The worker checks this flag between reads and deletes its own partial file;
				// downLoadFile is set only after a full download.
				mThread.interrupt();
				mThread = null;
				if (downLoadFile != null) {
					downLoadFile.delete();
				}
			}
		});
		mThread.start();
	}

	public void installApk(File file, boolean isForceUpdate) {
		if (file == null) {
			Toast.makeText(mContext.getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT)
					.show();
			if (isForceUpdate)
				handler.sendEmptyMessageDelayed(EXIT, 500);
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// Forced mode ends the process right after starting the installer.
		if (isForceUpdate)
			System.exit(0);

	}

	public File getFileFromServer(String path) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Asking for no compression keeps getContentLength equal to the bytes actually read.
			conn.setRequestProperty("Accept-Encoding", "identity");

			conn.setConnectTimeout(5000);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				Message msg = Message.obtain();
				msg.what = SETMAX_LENGTH;
				msg.arg1 = conn.getContentLength();
				handler.sendMessage(msg);
				is = conn.getInputStream();
				// The name keeps its leading slash, which File resolves inside the storage folder;
				// a path with no slash makes substring(-1) throw, reported as DOWN_ERROR.
				String appName = path.substring(path.lastIndexOf("/"),
						path.length());
				File file = new File(android.os.Environment
						.getExternalStorageDirectory(), appName);

				fos = new FileOutputStream(file);

				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while (!Thread.currentThread().isInterrupted()
						&& (len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					Message message = Message.obtain();
					message.what = UPDATE_VIEW;
					message.arg1 = total;
					handler.sendMessage(message);
				}
				if (Thread.currentThread().isInterrupted()) {
					fos.close();
					file.delete();
					return null;
				}
				fos.close();
				bis.close();
				is.close();
				return file;
			} finally {
				try {
					if (fos != null)
						fos.close();
				} finally {
					try {
						if (is != null)
							is.close();
					} finally {
						conn.disconnect();
					}
				}
			}
		} else {

			// Returning null leads run to skip the install and dismiss again after its pause.
			dialog.dismiss();

			Message msg = Message.obtain();
			msg.what = SDCARD_ERROR;
			handler.sendMessage(msg);
			return null;
		}
	}

}
