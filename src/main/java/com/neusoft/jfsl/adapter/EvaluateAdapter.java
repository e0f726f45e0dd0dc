/*
 * Supplies product evaluations to a list view, drawing every row with
 * CommentAdapter.getCommentView from the item's avatar URL, nickname, date and content. setData
 * only replaces the list reference and does not call notifyDataSetChanged, so the view shows the
 * new data only after a separate refresh.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.neusoft.jfsl.api.model.EvaluateListItem;

import java.util.ArrayList;

/**
 * 便利店商品的评价列表：头像、昵称、时间、内容(行同CommentAdapter)。
 */
public class EvaluateAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<EvaluateListItem> mList;

	public EvaluateAdapter(Context context, ArrayList<EvaluateListItem> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<EvaluateListItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so the view never asks getItem or getView for a
		// position.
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
		EvaluateListItem item = mList.get(position);
		return CommentAdapter.getCommentView(mContext, convertView, item.getFigureUrl(), item.getNickName(),
				item.getDate(), item.getContent());
	}
}
