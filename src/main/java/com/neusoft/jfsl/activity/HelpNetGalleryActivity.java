/*
 * Pages through the full-size network images passed in the "PicUrlList" extra, starting at
 * "startWith", with the title showing position and total. Each page is a NetWorkVPItemView that
 * loads its URL when created and is recycled when the pager drops it.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.view.NetWorkVPItemView;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 * 求助图片大图浏览：图片为"PicUrlList"中的网络图片，从第"startWith"张开始
 */
public class HelpNetGalleryActivity extends TitleActivity {

	private ArrayList<HelpMePicList> mPicList;
	private TitleBarView mTitleBar;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_net_gallery);
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
		mPicList = (ArrayList<HelpMePicList>) getIntent().getSerializableExtra("PicUrlList");
		// A missing extra becomes an empty list, giving a pager with no pages rather than a null
		// list.
		if (mPicList == null) {
			mPicList = new ArrayList<HelpMePicList>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPicList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				NetWorkVPItemView itemView = new NetWorkVPItemView(HelpNetGalleryActivity.this);
				itemView.setData(mPicList.get(position).getUrl());
				container.addView(itemView);
				return itemView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((NetWorkVPItemView) object).recycle();
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int start = getIntent().getIntExtra("startWith", 0);
		pager.setCurrentItem(start);
		// The title is set from the requested start as well, not only on page changes.
		showIndex(start);
	}

	// 标题显示"当前/总数"
	private void showIndex(int position) {
		// Position is 0-based, so position 0 of 5 images shows "1/5".
		mTitleBar.setTitle((position + 1) + "/" + mPicList.size());
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}
