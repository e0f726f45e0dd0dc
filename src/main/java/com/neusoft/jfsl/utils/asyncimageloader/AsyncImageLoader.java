/*
 * Returns a bitmap for a URL at once when it is held in a soft-reference map or can be decoded
 * from a local file named after the URL's last path segment. Otherwise it returns null, downloads
 * the file on a three-thread pool, and later hands the decoded bitmap to the caller's
 * ImageDownloadCallBack. isDownloadingOrMark and the downloading map keep one download per URL
 * running at a time. A handler created in loadImage receives the finished-download message,
 * decodes the file on that handler's thread and fills the soft cache. clearCache drops in-memory
 * bitmaps and shutDown stops the pool.
 */
package com.neusoft.jfsl.utils.asyncimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器 1.异步加载索引图片 2.将加载下来的图片以文件形式进行缓存 3.同时将数据保存到SoftReference中
 *
 */

public class AsyncImageLoader {

    /** TAG */
    private final String TAG = "AsyncImageLoader";

    /**
     * 图片的软引用，以URL作为Key值
     */
    private Map<String, SoftReference<Bitmap>> imageCaches = null;

    /**
     * 指示对应URL的图片是否正在下载
     */
    private Map<String, Boolean> downloadingMap = null;

    /**
     * 文件工具类
     */
    private FileUtil fileUtil;

    /**
     * 默认线程池线程数
     */
    private static final int MAX_THREAD_NUM = 3;

    /**
     * 下载图片的线程池
     */
    private ExecutorService threadPools = null;

    /**
     * No pool is made here; loadImage creates it on the first download.
     */
    public AsyncImageLoader(Context context) {
        imageCaches = new HashMap<String, SoftReference<Bitmap>>();
        fileUtil = new FileUtil(context);
        downloadingMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    }

    /**
     * 从远程下载图片或者从文件缓存中读取<br>
     *
     * @param imageView         显示图片的ImageView
     * @param imageUrl          图片地址
     * @param imageDownLoadback 回调Callback
     * @return
     */
    public Bitmap loadImage(final ImageView imageView, final String imageUrl,
                            final ImageDownloadCallBack imageDownLoadback) {

        if (imageUrl == null) {
            return null;
        }
        // Keeps only the text after the last slash, so a/b/c.png gives c.png. With no slash,
        // lastIndexOf returns -1 and the whole URL is used.
        final String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        final String filepath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + filename;
        Bitmap bitmap;
        if (imageCaches.containsKey(imageUrl)) {

            SoftReference<Bitmap> softReference = imageCaches.get(imageUrl);

            // The bitmap may have been collected under memory pressure; a null here falls through
            // to the disk file.
            bitmap = softReference.get();

            if (null != bitmap) {
                /**
                 * 取得了SoftReference中image的值，则直接返回，在JVM回收该对象之前不必在加载中读取文件
                 */
                return bitmap;
            }
        }

        /**
         * 如果本地磁盘文件中存在请求图片
         */
        if (fileUtil.isFileExists(filepath)) {
            /**
             * 解码失败时根据图片较长的一边计算缩放比例
             */
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first try decodes at half width and half height.
            opts.inSampleSize = 2;// 设定缩放比例
            bitmap = BitmapFactory.decodeFile(filepath, opts);
            if (null == bitmap) {

                float m1 = opts.outWidth;
                float m2 = opts.outHeight;
                float m;
                if (m2 > m1) {
                    m = m2;
                } else {
                    m = m1;
                }

                // The fallback sample size is the longer side divided by 200, floored, and at
                // least 1. A 1200x1600 image gives 1600/200 = 8; a 150x100 image gives 0, which is
                // raised to 1.
                int n = (int) (m / 200);
                if (n <= 0) {
                    n = 1;
                }
                opts.inSampleSize = n;// 设定缩放比例
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filepath, opts);
            }

            if (null != bitmap) {
                imageCaches.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            } else {
                File file = new File(filepath);
                // An undecodable file is removed so that the download below fetches a fresh copy.
                file.delete();
            }
        }

        // An empty URL stops here, with no download.
        if (imageUrl == null || imageUrl.equals("")) {
            return null;
        }

        /**
         * 线程池尚未创建
         */
        if (null == threadPools) {
            /**
             * 创建固定线程池
             */
            threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        }

        /**
         * 当线程发现文件存在并读出图片
         */
        final Handler handler = new Handler() {

            // A Handler built without a Looper binds to the calling thread's looper. loadImage
            // must therefore run on a thread with a looper, and this method runs on that thread.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 111) {
                    // With no callback the message is ignored, and the bitmap is not decoded or
                    // cached until a later loadImage reads the file.
                    if (null != imageDownLoadback) {

                        final Bundle bundle = msg.getData();
                        final String imageUrl = bundle.getString("imageUrl");
                        final String filepath = bundle.getString("filepath");
                        // The bundle carries the URL and path rather than the bitmap, so decoding
                        // happens here with the same two-step sample-size rule as above. If both
                        // decodes fail, no callback is made.
                        if (fileUtil.isFileExists(filepath)) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 2;// 设定缩放比例
                            Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
                            if (null == bitmap) {

                                float m1 = opts.outWidth;
                                float m2 = opts.outHeight;
                                float m;
                                if (m2 > m1) {
                                    m = m2;
                                } else {
                                    m = m1;
                                }

                                int n = (int) (m / 200);
                                if (n <= 0) {
                                    n = 1;
                                }
                                opts.inSampleSize = n;// 设定缩放比例
                                opts.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeFile(filepath, opts);
                            }
                            if (null != bitmap) {
                                imageCaches.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                                imageDownLoadback.onImageDownloaded(imageView, bitmap);
                            }
                        }

                    }
                }

            }
        };

        /**
         * 在这里需要判断图片是否已经在加载中，因为同一个图片在同一个列表
         * 中点击了多次，就有可能会出现同一个图片同一时刻加载多次（当然他们的imageUrl都是一样的），这里需要判断下，如果已经存在
         * imageUrl，那么跳过，这样就可以避免重复下载一个图片
         */
        if (isDownloadingOrMark(imageUrl)) {
            // A download for this URL is already marked, so this call returns null. Only the first
            // request's callback is notified; this call's callback and ImageView are not used.
            return null;
        } else {
            /**
             * 建新一个thread
             */
            Thread thread = new Thread() {

                // Runs on a pool thread through execute; the Thread object serves only as a
                // Runnable, and its own start is never called.
                public void run() {
                    /**
                     * 新的一个下载图片的线程，图片名和本地存储路径需保持一致
                     */
                    String filepath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + filename;

                    /**
                     * downloadingMap表明请求是否在继续或是已经完成
                     */
                    downloadingMap.put(imageUrl, true);

                    boolean bool = Util.downloadFile(imageUrl, filepath);

                    if (bool) {

                        Message msg = Message.obtain();
                        msg.what = 111;

                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", imageUrl);
                        bundle.putString("filepath", filepath);
                        msg.setData(bundle);

                        // The message is delivered 500 ms later on the handler's thread.
                        handler.sendMessageDelayed(msg, 500);

                        // The flag is cleared on both the success and failure paths, so a later
                        // request can download the URL again.
                        downloadingMap.put(imageUrl, false);
                    } else {

                        /**
                         * 下载失败时删除可能残留的本地文件
                         */
                        File file = new File(filepath);
                        file.delete();
                        downloadingMap.put(imageUrl, false);
                    }
                }
            };

            threadPools.execute(thread);
        }

        return null;
    }

    /**
     * The check and the mark happen under the map's own lock. Of two overlapping calls for one
     * URL, only one gets false and starts the download.
     */
    private boolean isDownloadingOrMark(String imageUrl) {
        synchronized (downloadingMap) {
            Boolean downloading = downloadingMap.get(imageUrl);
            if (downloading != null && downloading) {
                return true;
            }
            downloadingMap.put(imageUrl, true);
            return false;
        }
    }

    /**
     * 清空资源
     */
    public void clearCache() {
        // Drops only in-memory bitmaps; files on disk and download flags remain.
        if (null != imageCaches) {
            imageCaches.clear();
        }
    }

    /**
     * 关掉线程池
     */
    public void shutDown() {
        // The field keeps the shut-down executor and loadImage does not recreate it, so call this
        // once the loader is no longer used.
        if (null != threadPools && !threadPools.isShutdown()) {
            threadPools.shutdown();
        }
    }

    public interface ImageDownloadCallBack {
        /**
         * Called on the handler's thread, only after a successful decode, with the ImageView
         * passed to loadImage and the bitmap.
         */
        public void onImageDownloaded(ImageView imageView, Bitmap bitmap);
    }
}
