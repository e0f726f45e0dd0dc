/*
 * Reports whether the shared Universal Image Loader singleton has been initialized, so callers can
 * check before loading images.
 */
package com.neusoft.jfsl.localphoto.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * UIL状态
 */
public class UniversalImageLoadTool {

	/** ImageLoader是否已初始化 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
