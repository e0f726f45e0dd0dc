/*
 * Initialises the Universal Image Loader singleton only when UniversalImageLoadTool reports it is
 * not yet set up. The disc cache uses MD5-named files that expire by age, and tasks run in LIFO
 * order, so the most recently requested images load first.
 */
package com.neusoft.jfsl.localphoto.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 检查并初始化UIL配置
 */
public class CheckImageLoaderConfiguration {
	
	/**
	 * Maximum disc cache file age in seconds: 60*60*24*15 = 1,296,000, i.e. 15 days.
	 */
	private static final long discCacheLimitTime = 60 * 60 * 24 * 15;
	
	public static void checkImageLoaderConfiguration(Context context){
		/**
		 * 初始化配置
		 */
		if(!UniversalImageLoadTool.checkImageLoader()){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context),new Md5FileNameGenerator(),discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}
}
