package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 求助详情的图片翻页：每页一张图片，从网上加载。
 */
public class HelpDetailPageAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<HelpMePicList> mPicList;
	private DisplayImageOptions mOptions;

	public HelpDetailPageAdapter(Context context, ArrayList<HelpMePicList> picList) {
		mContext = context;
		mPicList = picList;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_img)
				.showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mPicList == null ? 0 : mPicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(mPicList.get(position).getUrl(), imageView, mOptions);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
