/*
 * Opens the system camera with an output file under LOCAL_FOLDER_PATH/camera named by the current
 * milliseconds. The path is kept in saved state across recreation. When capture succeeds and the
 * file exists, the path is returned as the "data" extra; otherwise the screen finishes with no
 * result set.
 */
package com.neusoft.jfsl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Util;

import java.io.File;

/**
 * 拍照：用系统相机拍一张照片存到本地，返回的Intent中"data"为照片文件路径
 */
public class CameraActivity extends Activity {
	private static final int REQUEST_CODE_CAPTURE = 0;
	// 照片保存路径
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 相机返回前本页被回收重建，不再重新拍照
			mPath = savedInstanceState.getString("path");
			return;
		}
		File dir = new File(Constants.LOCAL_FOLDER_PATH + "camera/");
		dir.mkdirs();
		// The path is chosen before launch so the camera writes straight to it and the result can
		// be checked by file.
		mPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		try {
			startActivityForResult(intent, REQUEST_CODE_CAPTURE);
		} catch (RuntimeException e) {
			// 没有相机应用(ActivityNotFoundException)或无法启动
			Util.toastMessage(this, "启动相机失败，请确认是否有权限。", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated instance find the file the camera was told to write.
		outState.putString("path", mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: a canceled capture, or a success with no file written, returns
		// no path.
		if (resultCode == RESULT_OK && new File(mPath).exists()) {
			Intent result = new Intent();
			result.putExtra("data", mPath);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
