/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, and the preview starts once both a camera and a surface exist, whichever arrives last
 * calling startPreview. Frames are requested one at a time: onPreviewFrame decodes on a new
 * thread, then on the main thread either returns the text and finishes or asks for the next frame.
 * Autofocus either uses continuous picture mode or is re-triggered every two seconds through
 * mFocusRunnable and mFocusCallback.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.IOException;
import java.util.List;

/**
 * 二维码扫描：从相机预览帧中识别二维码。
 * 识别成功返回RESULT_OK，extra "result"为二维码内容；相机无法使用时返回-2
 */
public class QRCodeScanerActivity extends TitleActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/** 相机启动失败的返回码 */
	private static final int RESULT_CAMERA_FAILED = -2;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Lets onResume start the preview when the surface already exists.
	 */
	private boolean hasSurface = false;
	/**
	 * Only one frame is decoded at a time, because the next one-shot callback is set after the
	 * previous result is handled.
	 */
	private final QRCodeReader mReader = new QRCodeReader();
	private final Handler mHandler = new Handler();

	// 不支持连续对焦时每2秒对焦一次
	private final Runnable mFocusRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null) {
				try {
					mCamera.autoFocus(mFocusCallback);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private final Camera.AutoFocusCallback mFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Rescheduling happens whether or not focusing succeeded, so the cycle continues until
			// onPause removes the runnable.
			mHandler.postDelayed(mFocusRunnable, 2000);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scaner);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			// Camera.open can throw or return null; both end the activity with
			// RESULT_CAMERA_FAILED.
			mCamera = null;
		}
		if (mCamera == null) {
			cameraFailed();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Pending focus runs are removed first so none fires on a released camera; clearing the
		// preview callback stops further frames.
		mHandler.removeCallbacks(mFocusRunnable);
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onClickBackButton() {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			// Rotates the on-screen preview 90 degrees for portrait; the frame bytes given to
			// onPreviewFrame are not rotated.
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			boolean autoFocus = false;
			// Continuous picture mode needs no manual focusing. Plain auto mode is handled by the
			// repeated autoFocus calls, and with neither mode no focusing is done.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocus = true;
			}
			mCamera.startPreview();
			// The one-shot callback delivers just the next frame; further frames are requested
			// only after a decode fails.
			mCamera.setOneShotPreviewCallback(this);
			if (autoFocus) {
				mHandler.post(mFocusRunnable);
			}
		} catch (IOException e) {
			cameraFailed();
		} catch (RuntimeException e) {
			cameraFailed();
		}
	}

	private void cameraFailed() {
		setResult(RESULT_CAMERA_FAILED);
		finish();
	}

	/**
	 * 在后台线程识别一帧，识别不出时取下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Read before the worker starts, because the camera may be released by the time decoding
		// finishes.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							Intent intent = new Intent();
							intent.putExtra("result", text);
							setResult(RESULT_OK, intent);
							finish();
						} else if (mCamera != null) {
							mCamera.setOneShotPreviewCallback(QRCodeScanerActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从预览帧(YUV)的亮度数据中识别二维码，识别不出时返回null
	 */
	private String decode(byte[] data, int width, int height) {
		// The whole frame is the crop area, only the luminance plane at the start of the YUV data
		// is read, and false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}
}
