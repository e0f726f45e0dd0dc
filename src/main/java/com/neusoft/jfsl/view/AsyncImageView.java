/*
 * Image view that fetches its picture through the Universal Image Loader singleton and acts as its
 * own loading listener. Both display and load add their options to one builder that the view
 * creates on first use and keeps, so options from setDefaultImage or from an earlier call carry
 * into later builds. display initialises the loader and lets it bind the image with a fade-in.
 * load only fetches, so the bitmap reaches the view through onLoadingComplete.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AsyncImageView extends ImageView implements ImageLoadingListener{

	
	private Context context = null;
	/**
	 * Created on first use and reused after that; each call adds options and none are ever
	 * cleared. For example, after load, a later display also builds with RGB_565.
	 */
	private DisplayImageOptions.Builder builder = null;

	private OnFinishListener onFinishListener;
	
	
	public interface OnFinishListener {
		void onFinish(View view, Bitmap bitmap);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public AsyncImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Must run before display or load, because only options present when build is called take
	 * effect. The same id is used for the failure, loading and empty-URI states.
	 */
	public void setDefaultImage(int resId) {
		DisplayImageOptions.Builder builder = this.getDisplayBuilder();
		builder.showImageOnFail(resId)
		.showImageOnLoading(resId)
		.showImageForEmptyUri(resId);
	}
	
	public void display(String url){
		DisplayImageOptions.Builder builder = this.getDisplayBuilder();
		builder.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100));
		
		// Initialises the shared loader on every display call, with a configuration that keeps
		// only one cached size of each image in memory.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory().build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		imageLoader.displayImage(url, this, builder.build(), this);
	}
	
	public void load(String url){
		DisplayImageOptions.Builder builder = this.getDisplayBuilder();
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory. Unlike display,
		// this method does not initialise the loader, so it relies on the loader already being
		// initialised.
		builder.cacheInMemory(true).
		cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(url, builder.build(), this);
	}
	
	private DisplayImageOptions.Builder getDisplayBuilder(){
		if(null == builder){
			builder= new DisplayImageOptions.Builder();
		}
		return builder;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Without an OnFinishListener the bitmap goes straight onto this view. With one,
		// the listener receives it together with this view and decides what to show.
		if(null == onFinishListener){
			this.setImageBitmap(bitmap);
		}else{
			onFinishListener.onFinish(this, bitmap);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
	
	
}
