/*
 * Loads drawables for indexed items on background threads and delivers them through
 * OnImageLoadListener on the thread that created the loader. Each loadImage call starts its own
 * thread, which blocks on a shared monitor while loading is locked. Once released, it loads only
 * on the first pass or when the index lies in the range set by setLoadLimit. Images come from an
 * in-memory soft-reference cache keyed by URL, then from a file on external storage, then from the
 * network. lock, unlock and restore toggle the shared flags that gate both loading and callback
 * delivery.
 */
package com.neusoft.jfsl.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {

    /**
     * Monitor that waiting loader threads block on until unlock() notifies them.
     */
    private Object lock = new Object();
    private boolean mAllowLoad = true;
    /**
     * True until lock() is first called, and again after restore(); while it is true, the index
     * limits are not applied.
     */
    private boolean firstLoad = true;
    private int mStartLoadLimit = 0;
    private int mStopLoadLimit = 0;
    /**
     * Bound to the looper of the constructing thread, so that thread must have one, and every
     * listener call runs on it.
     */
    final Handler handler = new Handler();
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    public interface OnImageLoadListener {
        void onImageLoad(Integer t, Drawable drawable);
        void onError(Integer t);
    }

    /**
     * An inverted range, such as (5, 2), is ignored and the previous limits stay.
     */
    public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
        if (startLoadLimit > stopLoadLimit) {
            return;
        }
        mStartLoadLimit = startLoadLimit;
        mStopLoadLimit = stopLoadLimit;
    }

    public void restore() {
        mAllowLoad = true;
        firstLoad = true;
    }

    public void lock() {
        mAllowLoad = false;
        firstLoad = false;
    }

    /**
     * Wakes every thread waiting in loadImage; they then load only indices within the limits,
     * because firstLoad stays false after lock().
     */
    public void unlock() {
        mAllowLoad = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void loadImage(Integer t, String imageUrl, OnImageLoadListener listener) {
        final String mImageUrl = imageUrl;
        final OnImageLoadListener mListener = listener;
        final Integer mt = t;

        new Thread(new Runnable() {

            @Override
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

                // Example: with limits 10 to 20 after a lock, a released request for index 25 ends
                // with no load and no callback.
                if (mAllowLoad && firstLoad) {
                    loadImage(mImageUrl, mt, mListener);
                } else if (mAllowLoad && mt <= mStopLoadLimit && mt >= mStartLoadLimit) {
                    loadImage(mImageUrl, mt, mListener);
                }
            }

        }).start();
    }

    private void loadImage(final String mImageUrl, final Integer mt, final OnImageLoadListener mListener) {
        SoftReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(mImageUrl);
        }
        // A cleared soft reference falls through to a reload.
        if (softReference != null) {
            final Drawable d = softReference.get();
            if (d != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is dropped if loading was locked between the load and its
                        // delivery.
                        if (mAllowLoad) {
                            mListener.onImageLoad(mt, d);
                        }
                    }
                });
                return;
            }
        }
        try {
            final Drawable d = loadImageFromUrl(mImageUrl);
            // A null drawable is not cached but is still passed to onImageLoad.
            if (d != null) {
                synchronized (imageCache) {
                    imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        mListener.onImageLoad(mt, d);
                    }
                }
            });
        } catch (IOException e) {
            // Only an IOException reaches onError, and it is delivered even while loading is
            // locked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(mt);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Load image from local file or remote URL.
     * 
     * @param url
     *            URL
     * @return Drawable image drawable
     * @throws java.io.IOException
     */
    public static Drawable loadImageFromUrl(String url) throws IOException {
        // 1. Get image from SD folder,
        // 2. if not found, download it from url and save it to SD folder.
        // 3. Load image from SD folder
        Drawable drawable = null;
        // With external storage mounted, the text after the last slash names the cached copy, so
        // ".../img/a.jpg" is stored as LOCAL_FOLDER_PATH_WITH_DISCOUNT plus "a.jpg"; a URL without
        // a slash returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int suffixPos = url.lastIndexOf("/");
            if (suffixPos >= 0) {
                String suffix = url.substring(suffixPos + 1);
                String localPath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix;
                File f = new File(localPath);
                if (f.exists()) {
                    FileInputStream in = new FileInputStream(f);
                    try {
                        drawable = Drawable.createFromStream(in, "src");
                    } finally {
                        in.close();
                    }
                } else {
                    if (Util.downloadFile(url, localPath)) {
                        // The recursive call reads the file just saved, so a successful download
                        // is decoded from disk.
                        drawable = loadImageFromUrl(url);
                    }
                }
            }
        } else {
            // Without mounted storage, the image is read straight from the network and not saved.
            URL m = new URL(url);
            InputStream in = (InputStream) m.getContent();
            try {
                drawable = Drawable.createFromStream(in, "src");
            } finally {
                in.close();
            }
        }
        return drawable;
    }

}
