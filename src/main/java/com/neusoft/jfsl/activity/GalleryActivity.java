/*
 * Pages through the shared Bimp.tempSelectBitmap bitmaps, starting at the "ID" extra, with the
 * title showing the current position and the total. In edit mode, delete removes the current
 * bitmap from that shared list and lowers Bimp.max to match. It then broadcasts "edit_no_pic" so
 * the publish screen refreshes, and closes once no image is left.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.localphoto.util.Bimp;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 已选图片(Bimp.tempSelectBitmap)的大图浏览，从第"ID"张开始；"edit"为true时可删除当前图片，
 * 删除后发送"edit_no_pic"广播通知发布页刷新
 */
public class GalleryActivity extends TitleActivity {

	private ViewPager mPager;
	private PagerAdapter mAdapter;
	private TitleBarView mTitleBar;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
		isEdit = getIntent().getBooleanExtra("edit", false);
		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				// The count is read from the shared list each time, so it reflects deletions made
				// here.
				return Bimp.tempSelectBitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GalleryActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// 删除后全部重建
				return POSITION_NONE;
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		mPager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		// Sets the title for the starting page directly as well as on each later page change.
		showIndex();
	}

	// 标题显示"当前/总数"
	private void showIndex() {
		mTitleBar.setTitle((mPager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	public void onClickBackButton() {
		finish();
	}

	@Override
	public void onClickDeleteButton() {
		// Does nothing outside edit mode or when the list is already empty.
		if (!isEdit || Bimp.tempSelectBitmap.size() == 0) {
			return;
		}
		Bimp.tempSelectBitmap.remove(mPager.getCurrentItem());
		// 发布页把Bimp.max逐张加到图片数为止，不能超过图片数
		if (Bimp.max > Bimp.tempSelectBitmap.size()) {
			Bimp.max = Bimp.tempSelectBitmap.size();
		}
		sendBroadcast(new Intent("edit_no_pic"));
		// Closes once the last image is gone, since there is nothing left to page through.
		if (Bimp.tempSelectBitmap.size() == 0) {
			finish();
			return;
		}
		// getItemPosition returns POSITION_NONE, so this rebuilds every page and the removed
		// bitmap disappears.
		mAdapter.notifyDataSetChanged();
		showIndex();
	}
}
