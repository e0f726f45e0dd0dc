/*
 * A lazily created singleton that owns at most one MediaPlayer. Each playback releases the
 * previous player before creating its own. A player that fails during setup is released at once,
 * leaving mPlayer null.
 */
package com.neusoft.jfsl.utils;

import android.media.MediaPlayer;

/**
 * 语音播放，同一时间只播放一段
 */
public class MediaManager {

	private static MediaManager instance;
	private MediaPlayer mPlayer;

	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}

	/** 播放本地语音文件，先停止正在播放的 */
	public void doPlayVoice(String path) {
		releaseMedia();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Logger.e("MediaManager", e, "doPlayVoice " + path);
			releaseMedia();
		}
	}

	public void releaseMedia() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
