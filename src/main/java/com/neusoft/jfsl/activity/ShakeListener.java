/*
 * Turns accelerometer readings into shake events. Registration starts in the constructor. Readings
 * are sampled at most once every 70 ms, and the change since the last sampled reading is scaled
 * into a speed that calls onShake at 3000 or more. Callers end it with stop.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度变化超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {

	// 两次检测的最小间隔(毫秒)
	private static final int UPDATE_INTERVAL = 70;
	// 速度阈值
	private static final int SPEED_THRESHOLD = 3000;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private long mLastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		// mLastUpdateTime starts at 0, so the first reading is always far past the interval and
		// yields a speed near zero.
		long interval = now - mLastUpdateTime;
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		mLastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x - mLastX;
		float dy = y - mLastY;
		float dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		// For example, a change of magnitude 21 over 70 ms gives 21 / 70 * 10000 = 3000, just
		// enough to fire.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
