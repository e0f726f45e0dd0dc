/*
 * Checks the server for a newer app version and walks the user through installing it. checkVersion
 * builds a check task and an update task, with this object as their listener, and runs the check
 * task. asyncTaskRunInBackground sends the installed versionName, compares it with the server
 * reply, and posts API_VERSION or FORCED_UPDATE to mHandler. The handler then shows the normal or
 * the forced dialog on the thread that created this object. The download button calls downFile,
 * and update() installs the APK from the path that downFile records.
 */
package com.neusoft.jfsl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.Version;
import com.neusoft.jfsl.api.request.GetVersionRequest;
import com.neusoft.jfsl.api.response.GetVersionResponse;
import com.neusoft.jfsl.view.JfslAlertDialog;

import java.io.File;

public class CheckAppVersionAndUpdate implements ProgressAsyncTaskForUpdate.AsyncTaskForUpdateListener {

	private final int FAIL = -1;
	private final int API_VERSION = 1;
	private final int ASK_UPDATE = 2;

	private final int ASK_DONE = 3; // 完成

	private final int DIALOG_PERCENT = 4; // 更新进度框

	private final int FORCED_UPDATE = 5; // 强制更新

	/**
	 * Values for mRunTask, which is -1 until checkVersion runs and decides whether background work
	 * does the version check.
	 */
	private static final int CHECKVERSION_TASK = 1;
	private static final int UPDATE_TASK = 0;
	private JfslAlertDialog mDialog;
	private int mRunTask = -1;
	private String appName;
	private File sdPath;
	private int mReturnMsg;
	private Version mVersionInfo;
	private String mAppVersion;
	private ProgressAsyncTaskForUpdate mCheckVersionTask;

	private ProgressAsyncTaskForUpdate mUpdateTask;
	private Context mContext;

	/**
	 * Set by mHandler before each dialog is shown and passed to DownLoadManager, so the download
	 * knows whether the update is forced.
	 */
	private boolean isForceUpdate = false;

	/**
	 * When true, a non-prompting update found by a manual check still shows the normal update
	 * dialog.
	 */
	private boolean isFromSetting = false;

	// 检查更新 请求返回值
	GetVersionResponse response = null;
	/**
	 * Carries the server version number to the FORCED_UPDATE branch of mHandler.
	 */
	private String mStrVersion = "";

	/**
	 * 检查更新
	 * 
	 * @param context
	 * @param isAutoCheck
	 *            是否为自动检查
	 * @param type
	 *            为null时，已是最新版本会给出提示
	 */
	public void checkVersion(Context context, boolean isAutoCheck, String type) {
		mContext = context;
		// The context must be an Activity, because both tasks are built with an Activity cast.
		mCheckVersionTask = new ProgressAsyncTaskForUpdate((Activity) context,
				false, isAutoCheck, type);
		mCheckVersionTask.setAsyncTaklListener(this);
		mUpdateTask = new ProgressAsyncTaskForUpdate((Activity) context, true,
				isAutoCheck, type);
		mUpdateTask.setAsyncTaklListener(this);

		// Marks the run as a version check, so asyncTaskRunInBackground does the request only for
		// this task.
		mRunTask = CHECKVERSION_TASK;
		mCheckVersionTask.execute();
	}

	/**
	 * 检查更新
	 * 
	 * @param context
	 * @param isAutoCheck
	 *            是否为自动检查
	 * @param type
	 *            为null时，已是最新版本会给出提示
	 * @param isFromSetting
	 *            是否从设置界面发起
	 */
	public void checkVersion(Context context, boolean isAutoCheck, String type,
			boolean isFromSetting) {
		mContext = context;
		mCheckVersionTask = new ProgressAsyncTaskForUpdate((Activity) context,
				false, isAutoCheck, type);
		mCheckVersionTask.setAsyncTaklListener(this);
		mUpdateTask = new ProgressAsyncTaskForUpdate((Activity) context, true,
				isAutoCheck, type);
		mUpdateTask.setAsyncTaklListener(this);

		mRunTask = CHECKVERSION_TASK;
		this.isFromSetting = isFromSetting;
		mCheckVersionTask.execute();
	}

	public void downFile(final String url) {

		// down() and update() install the file that DownLoadManager saves for this url.
		sdPath = Environment.getExternalStorageDirectory();
		// The file name is the last path segment, for example a/b/jfsl.apk gives jfsl.apk.
		appName = url.substring(url.lastIndexOf("/") + 1);
		DownLoadManager downloadManager = new DownLoadManager(mContext);
		downloadManager.downLoadApk(url, isForceUpdate);

	}

	/**
	 * 下载完成，安装程序
	 */
	public void down() {

		update();

	}

	/**
	 * 安装程序
	 */
	public void update() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Requires downFile to have run first, since sdPath and appName are set only there.
		intent.setDataAndType(Uri.fromFile(new File(sdPath.getPath() + "/"
				+ appName)),
				"application/vnd.android.package-archive");

		mContext.startActivity(intent);
	}

	@Override
	public void asyncTaskStart() {

	}

	@Override
	public void asyncTaskRunInBackground(boolean isAutoCheck, String type) {

		if (mRunTask == CHECKVERSION_TASK) {

			mCheckVersionTask.changeProgressDialog(mContext.getResources()
					.getString(R.string.checking_update));

			GetVersionRequest request = new GetVersionRequest();

			try {

				// The installed versionName is both sent with the request and kept in mAppVersion
				// for the comparison in needUpdate.
				PackageInfo pinfo = mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(),
								PackageManager.GET_CONFIGURATIONS);
				mAppVersion = pinfo.versionName;
				request.setVersion(pinfo.versionName);

				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);

			} catch (Exception e) {
				e.printStackTrace();
				Util.closeDialog();
			}

			try {

				// A null response, from a failed request or an empty reply, only closes the
				// progress dialog.
				if (response == null) {
					Util.closeDialog();
				} else {

					// Automatic checks interrupt the user only for forced updates; optional
					// updates and the up-to-date case stay silent.
					if (isAutoCheck) {
						if (mustUpdate()) {
							Message msg = Message.obtain();
							msg.what = FORCED_UPDATE;
							msg.obj = response.getVersion().getVersionNum();
							// The version is stored before the message is sent, so the handler
							// reads it from mStrVersion.
							mStrVersion = response.getVersion().getVersionNum();
							mHandler.sendEmptyMessage(FORCED_UPDATE);
						}
					} else {
						Log.i("TAG",
								"服务器版本号=="
										+ response.getVersion().getVersionNum());
						Log.i("TAG",
								"本地版本号=="
										+ mAppVersion);
						if (needUpdate()) {
							if (mustUpdate()) {
								Message msg = Message.obtain();
								msg.what = FORCED_UPDATE;
								msg.obj = response.getVersion().getVersionNum();
								mStrVersion = response.getVersion()
										.getVersionNum();
								mHandler.sendEmptyMessage(FORCED_UPDATE);
							} else {
								// isPrompt decides between the visible update dialog and
								// notifySilently, which shows it only when the check came from
								// settings.
								if (response.getVersion().isPrompt()) {
									mHandler.sendEmptyMessage(API_VERSION);
								} else {
									// 设置界面修改通知
									notifySilently();
								}
							}
						} else {
							// A null type is the only case that tells the user the app is already
							// up to date.
							if (null == type) {
								Util.closeDialog(); // 如果不需要更新，就关闭进度条
								Util.toastMessage(mContext,
										mContext.getString(R.string.version_is_last),
										Toast.LENGTH_LONG);
							}
						}
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				Util.closeDialog();

			}

		}
	}

	/**
	 * 设置界面隐式更新提示
	 */
	private void notifySilently() {
		if (isFromSetting) {
			Message msg = Message.obtain();
			msg.what = FORCED_UPDATE;
			msg.obj = response.getVersion().getVersionNum();
			mStrVersion = response.getVersion().getVersionNum();
			mHandler.sendEmptyMessage(API_VERSION);
		}
	}

	// 检查是否需要强制更新
	private boolean mustUpdate() {
		// An update is forced only when the server flags it and its version is higher than the
		// installed one.
		if (response.getVersion().isForceUpdate() && needUpdate()) {
			return true;
		} else {
			return false;
		}

	}

	// 检查是否需要更新
	private boolean needUpdate() {
		// Both versions are parsed as floats, for example 1.3 against 1.2 gives true; a string
		// that does not parse throws, and the caller's catch closes the dialog.
		if (Float.valueOf(response.getVersion().getVersionNum()) > Float
				.valueOf(mAppVersion)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void asyncTaskEnd() {
		// Acts only for API_VERSION, switching mRunTask to UPDATE_TASK so that later background
		// calls skip the version check.
		switch (mReturnMsg) {
		case API_VERSION:

			mRunTask = UPDATE_TASK;
			ShowUpdateDialog(mContext.getResources().getString(
					R.string.is_updating));
			break;

		}
	}

	/**
	 * 强制更新弹出框
	 * 
	 * @param message
	 *            新版本号
	 * @param message2
	 *            版本描述
	 */
	public void ShowForcedUpdateDialog(String message, String message2) {

		Util.closeDialog();

		// Positive exits the app and negative starts the download; the dialog cannot be closed by
		// touching outside it, so the user must choose one.
		mDialog = new JfslAlertDialog(mContext)
				.setTitle(mContext.getString(R.string.soft_update_tip))
				.setMessage(
						mContext.getString(R.string.soft_update_to)
								+ message
								+ mContext
										.getString(R.string.please_update_your_soft)
								+ ("\n") + message2
				)
				.setPositiveButtonClickListener(
						mContext.getString(R.string.exit_app),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Activity) mContext).finish();
								// System.exit ends the whole process after finish, not just this
								// Activity.
								System.exit(0);
							}
						})
				.setNegativeButtonClickListener(
						mContext.getString(R.string.text_update),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mDialog.dismiss();

								mUpdateTask.changeProgressDialog(mContext
										.getResources().getString(
												R.string.updating_download));

								downFile(response.getVersion().getUpdateUrl());
							}
						});

		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * 普通更新弹出框
	 * 
	 * @param message
	 *            版本描述
	 */
	public void ShowUpdateDialog(String message) {

		Util.closeDialog();

		String contentString = message;

		// A null or empty description falls back to the generic new-version text.
		if ((message == null) || message.equals("")) {
			contentString = mContext.getString(R.string.found_new_version);
		}

		mDialog = new JfslAlertDialog(mContext)
				.setTitle(mContext.getString(R.string.soft_update_tip))
				.setMessage(contentString)
				.setNegativeButtonClickListener(
						mContext.getString(R.string.ensure),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();

								mUpdateTask.changeProgressDialog(mContext
										.getResources().getString(
												R.string.updating_download));

								downFile(response.getVersion().getUpdateUrl());
							}
						})
				.setPositiveButtonClickListener(
						mContext.getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								Util.closeDialog();

							}
						});

		mDialog.show();
	}

	/**
	 * 强制更新相关处理
	 */
	Util.OnClickTwoBtnDialogListener forcedUpdateDialogOn = new Util.OnClickTwoBtnDialogListener() {

		// Same two actions as the forced dialog: button 1 exits the process and button 2 dismisses
		// mDialog and downloads.
		@Override
		public void onClickBtn1() {
			((Activity) mContext).finish();
			System.exit(0);
		}

		/**
		 * 下载新版本安装包
		 */
		@Override
		public void onClickBtn2() {

			mDialog.dismiss();

			mUpdateTask.changeProgressDialog(mContext.getResources().getString(
					R.string.updating_download));

			downFile(response.getVersion().getUpdateUrl());
		}

	};

	/**
	 * Created during field initialization, so it binds to the Looper of the constructing thread,
	 * and the dialogs are built and shown there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case API_VERSION:

				// isForceUpdate is set before the dialog, because downFile reads it when the user
				// taps download.
				isForceUpdate = false;

				ShowUpdateDialog(response.getVersion().getDescription());

				break;

			case DIALOG_PERCENT:

				Util.showProgressDialog(mContext, "正在更新中...");

				break;

			case FORCED_UPDATE:

				isForceUpdate = true;

				ShowForcedUpdateDialog(mStrVersion, response.getVersion()
						.getDescription());

				break;

			default:
				break;
			}
		}

	};

	/**
	 * 取消CheckVersionTask
	 */
	public void checkVersionTaskCancel() {

		// Needs checkVersion to have run first, since the task is created there; cancel(true) may
		// interrupt a running request.
		mCheckVersionTask.cancel(true);

	}

}
