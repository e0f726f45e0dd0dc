package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.CommentListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 集采商品的评价列表：头像、昵称、时间、内容。行在代码里生成，EvaluateAdapter和DiscountDetailAdapter也用。
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentListItem> mList;

	public CommentAdapter(Context context, ArrayList<CommentListItem> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<CommentListItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentListItem item = mList.get(position);
		return getCommentView(mContext, convertView, item.getFigureUrl(), item.getNickName(), item.getDate(),
				item.getContent());
	}

	/** 一条评价的行：convertView是以前由本方法生成的行时复用它 */
	static View getCommentView(Context context, View convertView, String figureUrl, String nickName, String date,
			String content) {
		View[] holder = convertView == null ? null : (View[]) convertView.getTag();
		if (holder == null) {
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setPadding(padding, padding, padding, padding);
			ImageView avatar = new ImageView(context);
			row.addView(avatar, new LinearLayout.LayoutParams(padding * 4, padding * 4));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, 0, 0);
			TextView name = new TextView(context);
			TextView time = new TextView(context);
			time.setTextColor(Color.GRAY);
			TextView comment = new TextView(context);
			comment.setTextColor(Color.BLACK);
			texts.addView(name);
			texts.addView(time);
			texts.addView(comment);
			row.addView(texts);
			holder = new View[] { avatar, name, time, comment };
			row.setTag(holder);
			convertView = row;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(figureUrl, (ImageView) holder[0], options);
		((TextView) holder[1]).setText(nickName);
		((TextView) holder[2]).setText(date);
		((TextView) holder[3]).setText(content);
		return convertView;
	}
}
