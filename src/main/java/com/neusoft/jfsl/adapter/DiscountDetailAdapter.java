/*
 * Adapter for a convenience-store product detail list. Position 0 is an info block built in code
 * and position 1 a comments heading. Positions 2 to 2+n-1 hold the n comments drawn by
 * CommentAdapter.getCommentView, and when n is above 0 one last row links to
 * DiscountCommentActivity. The activity supplies click listeners and its own bottom bar buttons
 * beforehand, and newButton copies their text and enabled state into the row's buttons so both
 * pairs match.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.DiscountCommentActivity;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.model.EvaluateListItem;

import java.util.ArrayList;

/**
 * 便利店商品详情列表：第一行是商品信息(标题、价格、介绍、加入购物车/立即购买按钮)，
 * 然后是"商品评价"标题、评价行，有评价时最后一行"查看全部评价"打开DiscountCommentActivity。
 * 行内按钮的文字和可用状态与页面底部的两个按钮一致。
 */
public class DiscountDetailAdapter extends BaseAdapter {

	private static final int TYPE_COMMENT = 0;
	private static final int TYPE_OTHER = 1;

	private Context mContext;
	private DiscountDetail mData;
	private ArrayList<EvaluateListItem> mComments;
	private View.OnClickListener mOnClickAddCartListener;
	private View.OnClickListener mOnClickBuyNowListener;
	private Button mBuyNowBtn;
	private Button mAddCartBtn;

	public DiscountDetailAdapter(Context context, DiscountDetail data, ArrayList<EvaluateListItem> comments) {
		mContext = context;
		mData = data;
		// A null comment list becomes empty, so getCount and isComment need no null checks.
		mComments = comments == null ? new ArrayList<EvaluateListItem>() : comments;
	}

	public void setOnClickAddCartListener(View.OnClickListener listener) {
		mOnClickAddCartListener = listener;
	}

	public void setOnClickBuyNowListener(View.OnClickListener listener) {
		mOnClickBuyNowListener = listener;
	}

	public void setBuyNoewBtn(Button button) {
		mBuyNowBtn = button;
	}

	public void setAddCartBtn(Button button) {
		mAddCartBtn = button;
	}

	@Override
	public int getCount() {
		// 商品信息、评价标题、评价，有评价时加"查看全部评价"
		return 2 + mComments.size() + (mComments.isEmpty() ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return mData;
		}
		// Headings and the final link row have no data item and return null.
		return isComment(position) ? mComments.get(position - 2) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isComment(int position) {
		// With 3 comments, positions 2, 3 and 4 are comments and 5 is the link row.
		return position >= 2 && position < 2 + mComments.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only comment rows share a recyclable type. All other rows get TYPE_OTHER, and getView
		// builds them anew each time instead of reusing convertView.
		return isComment(position) ? TYPE_COMMENT : TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isComment(position)) {
			EvaluateListItem item = mComments.get(position - 2);
			return CommentAdapter.getCommentView(mContext, convertView, item.getFigureUrl(), item.getNickName(),
					item.getDate(), item.getContent());
		}
		if (position == 0) {
			return getInfoView();
		}
		TextView text = newText();
		if (position == 1) {
			// The heading text depends on whether any comment exists.
			text.setText(mComments.isEmpty() ? R.string.no_goods_comment : R.string.goods_comment);
		} else {
			text.setText(R.string.see_all_comment);
			text.setGravity(Gravity.CENTER);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DiscountCommentActivity.class);
					// The product id goes as a string extra named ID.
					intent.putExtra("ID", String.valueOf(mData.getId()));
					mContext.startActivity(intent);
				}
			});
		}
		return text;
	}

	private TextView newText() {
		TextView text = new TextView(mContext);
		// Converts 10 density-independent pixels to pixels, e.g. 20 px at density 2.0.
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setTextColor(Color.BLACK);
		return text;
	}

	private View getInfoView() {
		LinearLayout info = new LinearLayout(mContext);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setBackgroundColor(Color.WHITE);

		TextView title = newText();
		title.setText(mData.getTitle());
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		info.addView(title);

		LinearLayout priceLine = new LinearLayout(mContext);
		TextView discountPrice = newText();
		discountPrice.setTextColor(Color.RED);
		discountPrice.setText(mData.getDiscountPrice() + mContext.getString(R.string.yuan));
		priceLine.addView(discountPrice);
		// 原价高于优惠价时加删除线显示
		if (mData.getPrice() != null && mData.getDiscountPrice() != null
				&& mData.getDiscountPrice() < mData.getPrice()) {
			// Reached only when both prices exist and the discount is strictly lower, e.g. 8
			// against 10; equal prices show one price.
			TextView price = newText();
			price.setTextColor(Color.GRAY);
			price.setText(mData.getPrice() + mContext.getString(R.string.yuan));
			price.getPaint().setFlags(price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			priceLine.addView(price);
		}
		info.addView(priceLine);

		if (mData.getGoodsText() != null) {
			TextView goodsText = newText();
			goodsText.setText(mData.getGoodsText());
			info.addView(goodsText);
		}

		LinearLayout buttons = new LinearLayout(mContext);
		// Each button gets width 0 with weight 1, so the two split the row evenly.
		buttons.addView(newButton(mAddCartBtn, R.string.add_cart, mOnClickAddCartListener),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(newButton(mBuyNowBtn, R.string.buy_now, mOnClickBuyNowListener),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		info.addView(buttons);
		return info;
	}

	private Button newButton(Button barButton, int text, View.OnClickListener listener) {
		Button button = new Button(mContext);
		// Without a bar button the default label resource is used and the button stays enabled.
		if (barButton != null) {
			button.setText(barButton.getText());
			button.setEnabled(barButton.isEnabled());
		} else {
			button.setText(text);
		}
		// Uses the listener the activity set, so the row and bar buttons act alike.
		button.setOnClickListener(listener);
		return button;
	}
}
