/*
 * Runs the listener's background work in an AsyncTask behind a delayed progress dialog, with a
 * 20-second timeout. onPreExecute queues two Handler messages. If the task finishes within 300 ms,
 * onPostExecute removes the show message, so the dialog never appears. If it runs past 20 s, the
 * dialog is dismissed and the task cancelled. The back key cancels it the same way.
 * changeProgressDialog pushes text into the dialog's message view via publishProgress.
 */
package com.neusoft.jfsl.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.neusoft.jfsl.R;

public class ProgressAsyncTaskForUpdate extends
		AsyncTask<Integer, String, String> implements ProgressDialog.OnBackKeyListener {
	private boolean showDialogFlag = false;
	private Activity mActivity;
	private ProgressDialog mProgressDailog;
	private AsyncTaskForUpdateListener listener;
	private boolean isAutoCheck = false;
	private String type = null;

	public interface AsyncTaskForUpdateListener {
		public void asyncTaskEnd();

		public void asyncTaskRunInBackground(boolean isAutoCheck, String type);

		public void asyncTaskStart();
	}

	public ProgressAsyncTaskForUpdate(Activity activity,
			boolean showDialogNow, boolean isAutoCheck, String type) {
		this.isAutoCheck = isAutoCheck;
		this.type = type;
		mActivity = activity;

		showDialogFlag = showDialogNow;
		mProgressDailog = new ProgressDialog(activity, R.style.Theme_Dialog);
		// The dialog reports back presses here, because it is not cancelable and consumes the back
		// key itself.
		mProgressDailog.setOnBackKeyListener(this);

	}

	@Override
	protected String doInBackground(Integer... params) {
		if (listener != null)
			listener.asyncTaskRunInBackground(isAutoCheck, type);
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		TextView tx = (TextView) (mProgressDailog.getCustomView()
				.findViewById(R.id.dialog_message));
		String message = values[0];
		tx.setText(message);
	}

	@Override
	protected void onPostExecute(String result) {
		// Clearing both pending messages keeps a late timeout from cancelling a finished task and
		// a late show from opening the dialog after completion.
		mHandler.removeMessages(MSG_WHAT_ASYNCTASK_TIMEOUT);
		if (showDialogFlag)
			mProgressDailog.dismiss();
		mHandler.removeMessages(MSG_WHAT_ASYNCTASK_SHOWDIALOG);
		if (listener != null)
			listener.asyncTaskEnd();
	}

	@Override
	protected void onPreExecute() {
		// Timeout after 20000 ms and dialog show after 300 ms, both measured from the start of the
		// task.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_ASYNCTASK_TIMEOUT, 20000);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_ASYNCTASK_SHOWDIALOG, 300);
		if (listener != null)
			listener.asyncTaskStart();
	}

	/**
	 * Must be set before execute, because every callback checks the listener and skips it when
	 * null.
	 */
	public void setAsyncTaklListener(AsyncTaskForUpdateListener listener) {
		this.listener = listener;
	}

	public void changeProgressDialog(String string) {
		this.publishProgress(string);
	}
	private static final int MSG_WHAT_ASYNCTASK_SHOWDIALOG = 1;
	private static final int MSG_WHAT_ASYNCTASK_TIMEOUT = 2;

	/**
	 * The Handler binds to the Looper of the thread constructing the task, so construct it on the
	 * UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ASYNCTASK_SHOWDIALOG: {
				if (showDialogFlag) {
					mProgressDailog.show();
				}
				break;
			}
			case MSG_WHAT_ASYNCTASK_TIMEOUT: {
				mProgressDailog.dismiss();
				// cancel(true) makes AsyncTask skip onPostExecute, so asyncTaskEnd is not called
				// after a timeout or back press.
				cancel(true);
			}

			default:
				break;
			}
		}

	};

	@Override
	public void onBackKey() {
		mHandler.removeMessages(MSG_WHAT_ASYNCTASK_TIMEOUT);
		cancel(true);
		mProgressDailog.dismiss();
	}

}
