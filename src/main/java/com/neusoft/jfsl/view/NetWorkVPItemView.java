/*
 * Shows one remote image in a PhotoView that spans the device width and is half the device height
 * tall. setData adds a size query to the given address and passes it to the shared ImageLoader,
 * and reload sends the same request again. The private listener then puts in the loaded bitmap or
 * a placeholder. Both constructors run setupViews, which builds the view, the loader options and
 * the listener once.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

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

public class NetWorkVPItemView extends FrameLayout {
	private DisplayImageOptions bigOptions;
	private ImageLoader bigImageLoader;
	private BigPicDisplayListener mBigPicDisplayListener;
	private PhotoView mAlbumImageView;
	private Bitmap mBitmap;
	private Context mContext;

	private String thumbnailUrl;
	private String imgPathSuffix1 = "?imageView2/1/w/";
	private String imgPathSuffix2 = "/h/";

	public NetWorkVPItemView(Context context) {
		super(context);
		mContext = context;
		setupViews();
	}

	public NetWorkVPItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupViews();
	}

	private void setupViews() {

		mAlbumImageView = new PhotoView(mContext);
		mAlbumImageView.setImageResource(R.drawable.no_img);
		// The height is half the screen, the same h value setData requests, so the fetched image
		// is sized for this view.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getDeviceHeight() / 2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		mAlbumImageView.setLayoutParams(lp);
		addView(mAlbumImageView);

		// Shows no_img while loading and for an empty URI, caches results in memory and on disk,
		// and applies EXIF orientation.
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
		 * Holds the URIs this view has already shown, so the 500 ms fade-in runs only on the first
		 * successful load of each one; later reloads of that URI appear at once.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The cast holds because this listener is only passed together with mAlbumImageView.
			PhotoView imageView = (PhotoView) view;
			if (loadedImage != null) {
				imageView.setImageBitmap(loadedImage);
				imageView.setBackgroundDrawable(null);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			} else {
				// On a null bitmap, the view clears its image and shows no_img as its background,
				// while keeping a minimum size of full width by half height.
				imageView.setMinimumHeight(Util.getDeviceHeight() / 2);
				imageView.setMinimumWidth(Util.getDeviceWidth());
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.no_img);
			}
		}
	}

	public void setData(String data) {
		// Example: data "p.jpg" on a 1080x1920 screen gives "p.jpg?imageView2/1/w/1080/h/960".
		thumbnailUrl = data + imgPathSuffix1 + Util.getDeviceWidth() + imgPathSuffix2 + Util.getDeviceHeight() / 2;
		bigImageLoader.displayImage(thumbnailUrl, mAlbumImageView, bigOptions, mBigPicDisplayListener);
	}

	public void reload() {
		// Reuses the URL from the last setData call, which is null if setData has not run yet.
		bigImageLoader.displayImage(thumbnailUrl, mAlbumImageView, bigOptions, mBigPicDisplayListener);
	}

	public void recycle() {
		mAlbumImageView.setImageBitmap(null);
		// The isRecycled check and setting the field to null keep a second recycle call from
		// touching the same bitmap again.
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
