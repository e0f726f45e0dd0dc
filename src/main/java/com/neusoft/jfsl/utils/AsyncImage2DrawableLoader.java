/*
 * Loads remote images as Drawables on background threads and returns them through
 * OnImageLoadListener on the thread that built the loader. Each public loadImage call starts a
 * thread that waits on lock while loading is locked. Depending on firstLoad and the tag range,
 * that thread then runs the matching private loadImage. The private method first checks an
 * in-memory soft-reference cache keyed by URL, and otherwise calls loadImageFromUrl, which keeps a
 * file copy under JFSL/<folder> on mounted external storage. lock(), unlock(), restore() and
 * setLoadLimit() change the flags that decide which requests load and whether successful results
 * are delivered.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 从网络中获取的图片转为Drawable格式的 （图片的加载处理）
 *
 */
public class AsyncImage2DrawableLoader {

	/**
	 * Monitor that loader threads wait on while mAllowLoad is false; unlock() wakes them with
	 * notifyAll.
	 */
	private Object lock = new Object();

	/**
	 * Static, so every instance shares the context of the most recently constructed loader, and
	 * the static loadImageFromUrl takes its Resources from it.
	 */
	private static Context mContext;

	/**
	 * While false, new load threads block before loading, and successful results already posted
	 * are dropped instead of delivered.
	 */
	private boolean mAllowLoad = true;

	/**
	 * While true, tag requests load regardless of the range; lock() clears it and only restore()
	 * sets it again.
	 */
	private boolean firstLoad = true;

	/**
	 * Inclusive tag bounds used after lock(); with the defaults 0 and 0 only tag 0 passes the
	 * range check.
	 */
	private int mStartLoadLimit = 0;

	private int mStopLoadLimit = 0;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so every listener
	 * callback runs on that thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Guarded by synchronizing on the map itself, because many load threads read and write it;
	 * soft references let the collector reclaim drawables under memory pressure.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;

	/**
	 * Static, so a folder passed to the second constructor also changes where every other instance
	 * stores files.
	 */
	private static String subFolderName = "help_Me";

	/**
	 * 图片加载接口
	 * 
	 */
	public interface OnImageLoadListener {

		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);

		public void onImageLoadSingle(ImageView contentImg, Drawable drawable);

		public void onErrorSingle(ImageView contentImg);
	}

	// 构造方法（默认使用SD卡下面JFSL目录中的help_Me子目录）
	public AsyncImage2DrawableLoader(Context c) {
		this.imageCache = new HashMap<String, SoftReference<Drawable>>();
		mContext = c;
	}

	/**
	 * 构造方法 指定某一个子目录 如：group group下面存储的就是有关群组的图片
	 * 
	 * @param c
	 * @param folder
	 */
	public AsyncImage2DrawableLoader(Context c, String folder) {
		this.imageCache = new HashMap<String, SoftReference<Drawable>>();
		mContext = c;
		subFolderName = folder;
	}

	/**
	 * 设置图片加限制，只加载(startLoadLimit-stopLoadLimit)的用户头像图标
	 * 
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed pair is ignored and the previous bounds stay; for example setLoadLimit(3, 8)
		// later lets tags 3 to 8 load, while setLoadLimit(8, 3) changes nothing.
		if (startLoadLimit <= stopLoadLimit) {
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
		}
	}

	/**
	 * 回复图片加载，加载所有显示的用户头像图标
	 * 
	 */
	public void restore() {
		// Sets both flags, so later requests load every tag again without the range check.
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * 锁定图片的加载
	 * 
	 */
	public void lock() {
		// Clearing firstLoad means that after unlock() only tags inside the load limits are
		// fetched.
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * 解锁图片的加载，唤醒等待中的加载线程
	 */
	public void unlock() {
		mAllowLoad = true;
		// notifyAll must be called while holding the monitor, and it releases every thread blocked
		// in wait.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param t
	 *            Integer型 位置标记
	 * @param imageUrl
	 *            String型 网络图片地址
	 * @param listener
	 *            加载结果回调
	 */
	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener) {
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer tag = t;

		// Each call gets its own thread, so network and disk work never runs on the caller's
		// thread.
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// After lock() then unlock() with limits 3 to 8, tag 5 loads, while tag 9 is
				// skipped and gets no callback at all.
				if (mAllowLoad && firstLoad) {
					loadImage(mImageUrl, tag, mListener);
				} else if (mAllowLoad && t <= mStopLoadLimit && t >= mStartLoadLimit) {
					loadImage(mImageUrl, tag, mListener);
				}
			}
		}).start();
	}

	/**
	 * 加载图片实现
	 * 
	 * @param mImageUrl
	 *            图片地址
	 * @param tag
	 *            位置标记
	 * @param mListener
	 *            加载结果回调
	 */
	private void loadImage(final String mImageUrl, final Integer tag,
			final OnImageLoadListener mListener) {
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(mImageUrl);
		}
		// The cache misses either when no entry exists or when the collector has cleared the
		// referenced drawable.
		if (softReference != null) {
			final Drawable drawable = softReference.get();
			if (drawable != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoad(tag, drawable);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable drawable;
			drawable = loadImageFromUrl(mImageUrl);
			// A null result is not cached, but it is still passed to onImageLoad.
			if (drawable != null) {
				synchronized (imageCache) {
					imageCache.put(mImageUrl, new SoftReference<Drawable>(drawable));
				}
			}
			handler.post(new Runnable() {
				public void run() {
					if (mAllowLoad) {
						mListener.onImageLoad(tag, drawable);
					}
				}
			});
		} catch (IOException e) {
			// Errors are reported even while loading is locked, because this callback does not
			// check mAllowLoad.
			handler.post(new Runnable() {
				public void run() {
					mListener.onError(tag);
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * 将图片从URL中转换成drawable
	 * 
	 * @param url
	 *            图片地址
	 * 
	 * @return 图片的Drawable
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {

		Drawable drawable = null;
		// When storage is mounted, images go through a file cache; otherwise they are decoded
		// straight from the network.
		Boolean isHasSDCard = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (isHasSDCard) {
			// 1/2 .判断子文件夹是否存在，不存在则新建
			File sdCardHelpMePath = new File(Environment
					.getExternalStorageDirectory()
					+ "/JFSL/"
					+ subFolderName);
			// mkdirs also creates the missing JFSL parent directory.
			if (!sdCardHelpMePath.exists()) {
				sdCardHelpMePath.mkdirs();
			}

			// 2. 判断文件是否存在，不存在则下载该图片
			String picName = Util.StringFilter(url);
			// The file name is Util.StringFilter applied to the URL with .jpeg added, so the same
			// URL always maps to the same file.
			File mPictureFile = new File(Environment
					.getExternalStorageDirectory()
					+ "/JFSL/" + subFolderName + "/" + picName + ".jpeg");

			// On a miss the image is downloaded into this file and the method calls itself, which
			// now finds the file and decodes it through the else branch.
			if (!mPictureFile.exists()) {
				// 如果图片不存在那么下载，并且缓存到SD中

				// 1.下载过程
				URL picUrl = new URL(url);
				InputStream inputStream = (InputStream) picUrl.getContent();

				DataInputStream dis = new DataInputStream(inputStream);
				// Set only after the copy and the close both succeed, so any exception leaves it
				// false.
				boolean complete = false;
				try {
					FileOutputStream fos = new FileOutputStream(mPictureFile);
					try {
						byte[] buffer = new byte[1024];

						int count = 0;
						// 开始循环下载图片，读到输出流中
						while ((count = dis.read(buffer)) != -1) {
							fos.write(buffer, 0, count); // 写到本地
						}
					} finally {
						fos.close();
					}
					complete = true;
				} finally {
					// Deleting a partly written file keeps the next call from taking a truncated
					// download as a cached image.
					if (!complete) {
						mPictureFile.delete();
					}
					dis.close();
				}

				// 2. 用已关闭的输入流生成图片（结果不使用）
				drawable = Drawable.createFromResourceStream(mContext
						.getResources(), null, inputStream, "src", null);

				// 3. 递归调用，从本地文件读取图片
				return loadImageFromUrl(url);

			} else {
				// 3. 图片存在，显示本地的SD卡图片
				FileInputStream f = new FileInputStream(mPictureFile);

				try {
					// The file stream is closed in finally even if decoding throws.
					drawable = Drawable.createFromResourceStream(mContext
							.getResources(), null, f, "src", null);
				} finally {
					f.close();
				}
			}
		} else {
			// 3. 如果SD卡不存在,则显示网络的图片
			URL picUrl = new URL(url);
			InputStream inputStream = (InputStream) picUrl.getContent();

			try {
				// Nothing is saved here, so every uncached request without storage goes to the
				// network again.
				drawable = Drawable.createFromResourceStream(mContext
						.getResources(), null, inputStream, "src", null);
			} finally {
				inputStream.close();
			}
			return drawable;
		}

		return drawable;
	}

	/**
	 * 加载图片
	 * 
	 * @param contentImg
	 *            显示图片的ImageView
	 * @param picUrl
	 *            String型 图片地址
	 * @param listener
	 *            加载结果回调
	 */
	public void loadImage(final ImageView contentImg, final String picUrl,
			final OnImageLoadListener listener) {
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = picUrl;
		final ImageView imageView = contentImg;

		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					if (!mAllowLoad) {

						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// There is no range check here, so this variant loads only before lock() or after
				// restore().
				if (mAllowLoad && firstLoad) {
					loadImage(mImageUrl, imageView, mListener);
				}
			}
		}).start();
	}

	/**
	 * 加载图片实现
	 * 
	 * @param mImageUrl
	 *            图片地址
	 * @param imageView
	 *            显示图片的ImageView
	 * @param mListener
	 *            加载结果回调
	 */
	private void loadImage(final String mImageUrl, final ImageView imageView,
			final OnImageLoadListener mListener) {
		// Same cache-then-fetch path as the tag variant, but results and errors go to the Single
		// callbacks with the target ImageView.
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(mImageUrl);
		}
		if (softReference != null) {
			final Drawable drawable = softReference.get();
			if (drawable != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoadSingle(imageView, drawable);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable drawable;
			drawable = loadImageFromUrl(mImageUrl);
			if (drawable != null) {
				synchronized (imageCache) {
					imageCache.put(mImageUrl, new SoftReference<Drawable>(drawable));
				}
			}
			handler.post(new Runnable() {
				public void run() {
					if (mAllowLoad) {
						mListener.onImageLoadSingle(imageView, drawable);
					}
				}
			});
		} catch (IOException e) {
			handler.post(new Runnable() {
				public void run() {
					mListener.onErrorSingle(imageView);
				}
			});
			e.printStackTrace();
		}
	}

}
