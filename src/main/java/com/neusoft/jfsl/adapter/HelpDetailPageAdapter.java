/*
 * Pages through the pictures of a help request, one ImageView per page, each loaded from the
 * picture's URL by Util.defaultDisplayImage. instantiateItem adds the view to the container and
 * returns that same view as the page key. For that reason isViewFromObject compares by identity,
 * and destroyItem can cast the key back to a View to remove it.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;

/**
 * 求助详情的图片翻页：每页一张图片，从网上加载。
 */
public class HelpDetailPageAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<HelpMePicList> mPicList;

	public HelpDetailPageAdapter(Context context, ArrayList<HelpMePicList> picList) {
		mContext = context;
		mPicList = picList;
	}

	@Override
	public int getCount() {
		// A null picture list gives no pages.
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
		Util.defaultDisplayImage(mPicList.get(position).getUrl(), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
