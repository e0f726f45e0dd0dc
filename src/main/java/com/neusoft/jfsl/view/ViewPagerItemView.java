/*
 * Displays one remote image in the album_imgview ImageView, inflated from single_image_layout. The
 * image view is fixed at half the device height. setData builds a sized request URL and hands it
 * to the shared ImageLoader, and reload sends that URL again. The inner listener installs the
 * loaded bitmap or shows a no_img background. Both constructors call setupViews, which prepares
 * the view, the options and the listener before any load can start.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Layout container for a view pager item related to image view.
 * 
 */

public class ViewPagerItemView extends FrameLayout {
	private DisplayImageOptions bigOptions;
	private ImageLoader bigImageLoader;
	private BigPicDisplayListener mBigPicDisplayListener;
	private ImageView mAlbumImageView;
	private Bitmap mBitmap;

	private String thumbnailUrl;
	private String imgPathSuffix1 = "?imageView2/1/w/";
	private String imgPathSuffix2 = "/h/";

	public ViewPagerItemView(Context context) {
		super(context);
		setupViews();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private void setupViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.single_image_layout, null);
		mAlbumImageView = (ImageView) v.findViewById(R.id.album_imgview);
		// Half the device height, the same h value that setData puts in the request URL.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getDeviceHeight() / 2);
		mAlbumImageView.setLayoutParams(lp);

		addView(v);

		// no_img stands in while loading and when the URI is empty. EXIF orientation is applied,
		// and results are cached in memory and on disk.
		bigOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_img) // resource
																																	// or
																																	// drawable
				.showImageForEmptyUri(R.drawable.no_img) // resource or drawable
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		bigImageLoader = ImageLoader.getInstance();
		mBigPicDisplayListener = new BigPicDisplayListener();
	}

	private class BigPicDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Each item view has its own list. A URI is added after its first successful load, so only
		 * that load fades in over 500 ms.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// This cast is valid because the listener is only ever passed with mAlbumImageView.
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				imageView.setImageBitmap(loadedImage);
				imageView.setBackgroundDrawable(null);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			} else {
				// A null result shows no_img as the background and keeps the view at least device
				// width by half height.
				imageView.setMinimumHeight(Util.getDeviceHeight() / 2);
				imageView.setMinimumWidth(Util.getDeviceWidth());
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.no_img);
			}
		}
	}

	public void setData(String data) {
		// Example: data "a.png" on a 720x1280 screen gives "a.png?imageView2/1/w/720/h/640".
		thumbnailUrl = data + imgPathSuffix1 + Util.getDeviceWidth() + imgPathSuffix2 + Util.getDeviceHeight() / 2;
		bigImageLoader.displayImage(thumbnailUrl, mAlbumImageView, bigOptions, mBigPicDisplayListener);
	}

	public void reload() {
		// Sends the URL built by the last setData call, which stays null if setData was never
		// called.
		bigImageLoader.displayImage(thumbnailUrl, mAlbumImageView, bigOptions, mBigPicDisplayListener);
	}

	public void recycle() {
		mAlbumImageView.setImageBitmap(null);
		// The guard and the reset to null mean repeated calls never recycle the same bitmap twice.
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
