/*
 * Shows product pictures full screen in a swipeable pager. onCreate reads paths IMG_PATH1 up to
 * IMG_PATH(COUNT-1) from the extras into mPaths. The anonymous PagerAdapter creates one ImageView
 * per page on demand and removes it when the pager discards it.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 * 商品图片大图浏览：本地图片路径为"IMG_PATH1".."IMG_PATHn"，"COUNT"为n+1
 */
public class PictureShowActivity extends TitleActivity {

	private ArrayList<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_show);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		Bundle bundle = getIntent().getExtras();
		String count = bundle.getString("COUNT");
		// Without COUNT, n is 1 and the loop adds nothing, so the pager is empty; with COUNT "4"
		// it reads IMG_PATH1 to IMG_PATH3.
		int n = count == null ? 1 : Integer.parseInt(count);
		for (int i = 1; i < n; i++) {
			mPaths.add(bundle.getString("IMG_PATH" + i));
		}
		ViewPager pager = (ViewPager) findViewById(R.id.picture_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison suffices.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(PictureShowActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Util.defaultDisplayImage(mPaths.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}
