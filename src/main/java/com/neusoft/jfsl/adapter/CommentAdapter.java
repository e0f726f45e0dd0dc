/*
 * List adapter for product comments: each row shows the avatar, nickname, date and text of a
 * CommentListItem. Row building lives in the static getCommentView, so DiscountDetailAdapter
 * reuses the same layout for its own comment items.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.CommentListItem;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;

/**
 * 集采商品的评价列表：头像、昵称、时间、内容。行用help_comment_item布局，EvaluateAdapter和DiscountDetailAdapter也用。
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentListItem> mList;

	public CommentAdapter(Context context, ArrayList<CommentListItem> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged to refresh the
	 * view.
	 */
	public void setData(ArrayList<CommentListItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		// Callers must pass only convertViews built by this method, since it looks up the comment
		// row's child ids. DiscountDetailAdapter keeps this true through its view types.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.help_comment_item, null);
		}
		Util.defaultDisplayImage(figureUrl, (ImageView) convertView.findViewById(R.id.head_photo));
		((TextView) convertView.findViewById(R.id.user_name)).setText(nickName);
		((TextView) convertView.findViewById(R.id.distrubute_time)).setText(date);
		((TextView) convertView.findViewById(R.id.comment_detail)).setText(content);
		return convertView;
	}
}
