/*
 * Hosts the discount page in an ElasticScrollView, where one vertical LinearLayout created by
 * initView holds a BldDefaultModuleView for each block. refreshView clears that layout and
 * rebuilds it from a DiscountMainResponse. The frequently-bought block comes first when it has
 * items, then each section with items in response order, and the last block has its separator
 * hidden. setOfenImageOnClickListener and getViewFlipper act on the often block built by
 * refreshView, so refreshView has to run first.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.DiscountOften;
import com.neusoft.jfsl.api.model.DiscountSection;
import com.neusoft.jfsl.api.response.DiscountMainResponse;

import java.util.List;

public class BldView extends ElasticScrollView {

	private LinearLayout mainLayout;
	private BldDefaultModuleView ofenView;
	private BldDefaultModuleView mLastView;

	// 常购
	private DiscountOften mOfen;

	private List<DiscountSection> mSection;

	private Context mContext;
	public BldView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public void refreshView(DiscountMainResponse response) {
		mainLayout.removeAllViews();
		mOfen = response.getMy();
		mSection = response.getSection();

		// index serves as both the insert position and the count of blocks added; a section with a
		// null or empty item list is skipped and takes no slot.
		int index = 0;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		/** 显示常购 */
		if (mOfen != null && mOfen.getItemList() != null
				&& mOfen.getItemList().size() > 0) {
			ofenView = new BldDefaultModuleView(mContext, mOfen);
			ofenView.setLayoutParams(params);
			mainLayout.addView(ofenView, index);
			mLastView = ofenView;
			index++;
		}
		/** 减价条块 */
		if (mSection != null && mSection.size() > 0) {
			for (int i = 0; i < mSection.size(); i++) {
				DiscountSection discountSection = mSection.get(i);
				if (discountSection.getItemList() != null
						&& discountSection.getItemList().size() > 0) {
					BldDefaultModuleView tempView = new BldDefaultModuleView(
							mContext, discountSection);
					tempView.setLayoutParams(params);
					mainLayout.addView(tempView, index);
					index++;
					mLastView = tempView;
				}
			}
		}

		if (mLastView != null) {
			mLastView.hidenSplitView(true);
		}

		// Ends as the number of blocks added, or 0 when nothing had items.
		mViewCounts = index;
	}

	private void initView() {
		mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.line_white));
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.line_white));
		addChild(mainLayout);
	}

	private int mViewCounts;

	/**
	 * Delegates to the often block, so it needs an earlier refreshView that created one.
	 */
	public ViewFlipper getViewFlipper() {
		return ofenView.getViewFlipper();
	}

	/**
	 * 图片点击监听
	 * 
	 * @param ofenImageOnClickListener
	 */
	public void setOfenImageOnClickListener(
			OfenImageOnClickListener ofenImageOnClickListener) {
		if (mOfen != null)
			if(ofenView != null)
				ofenView.setOfenImageOnClickListener(ofenImageOnClickListener);
	}

	public int getmViewCounts() {
		return mViewCounts;
	}

}
