/*
 * Shows either saved search-history lines or search results, and each row picks its form from its
 * own SearchItem.result flag. History rows show only the history text. Result rows show an avatar,
 * name, time and arrow, and the name and matched text are passed through setText, which colors
 * every occurrence of the highlih keyword red with HTML. The list and keyword are swapped through
 * setters, and changes take effect on the next getView.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 本地搜索
 */
public class LocalSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keyword colored in the username and search text; when it is empty or null, text is shown
	 * plain.
	 */
	private String highlih = "";
	/**
	 * Only stored and returned; getView reads each item's own result flag instead.
	 */
	private boolean isResult = false;
	private List<SearchItem> searchList = new ArrayList<SearchItem>();

	public LocalSearchAdapter(Context contexts) {	
		this.context = contexts;
	}
	public LocalSearchAdapter(Context contexts, List<SearchItem> list) {
		this.context = contexts;
		searchList = list;
	}

	public List<SearchItem> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<SearchItem> searchList) {
		this.searchList = searchList;
	}

	public boolean isResult() {
		return isResult;
	}

	public void setResult(boolean isResult) {
		this.isResult = isResult;
	}

	public String getHighlih() {
		return highlih;
	}

	public void setHighlih(String highlih) {
		this.highlih = highlih;
	}

	@Override
	public int getCount() {
		return searchList != null ? searchList.size() : -1;
	}

	@Override
	public Object getItem(int position) {

		return searchList != null ? searchList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.neighbor_search_history_item, null);
			viewHolder.userImage = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.username_text);
			viewHolder.searchText = (TextView) convertView
					.findViewById(R.id.search_text);
			viewHolder.arrow_next = (ImageView) convertView
					.findViewById(R.id.arrow_next);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.search_time);
			viewHolder.searchHistory = (TextView) convertView
					.findViewById(R.id.search_history);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SearchItem item = searchList.get(position);
		viewHolder.item = item;
		// Both branches set every view's visibility, because a recycled row may have shown the
		// other form.
		if (!item.result) {
			viewHolder.userImage.setVisibility(View.GONE);
			viewHolder.username.setVisibility(View.GONE);
			viewHolder.arrow_next.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
			viewHolder.searchText.setVisibility(View.GONE);

			viewHolder.searchHistory.setText(item.searchHistory);
			viewHolder.searchHistory.setVisibility(View.VISIBLE);
		} else {
			viewHolder.userImage.setVisibility(View.VISIBLE);
			viewHolder.username.setVisibility(View.VISIBLE);
			viewHolder.arrow_next.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.searchText.setVisibility(View.VISIBLE);
			viewHolder.searchHistory.setVisibility(View.GONE);

			viewHolder.time.setText(item.time);
			setText(viewHolder.username, item.username);
			setText(viewHolder.searchText, item.searchText);
			loadImage(item.userImage, viewHolder.userImage);
		}

		return convertView;
	}

	private void loadImage(String url, ImageView userImage) {
		Util.defaultDisplayImage(url, userImage);
	}

	private void setText(TextView tv, String string) {
		// Falls back to plain text when the keyword or the text is null or empty.
		if (highlih == null || "".equals(highlih) || highlih == null
				|| "".equals(string) || string == null) {
			tv.setText(string);
		} else {
			// 关键字按原文匹配，文本转义后再高亮显示
			String[] args = string.split(Pattern.quote(highlih), -1);
			StringBuffer buffer = new StringBuffer();
			// A single piece means the keyword never occurs.
			if (args.length > 1) {
				for (int i = 0; i < args.length; i++) {
					if (i != args.length - 1) {
						buffer.append(TextUtils.htmlEncode(args[i]));
						buffer.append("<font color='red'>");
						buffer.append(TextUtils.htmlEncode(highlih));
						buffer.append("</font>");
					} else {
						// The last piece has no keyword after it.
						buffer.append(TextUtils.htmlEncode(args[i]));
						break;
					}

				}
				// Html.fromHtml turns the font tags into colored spans.
				tv.setText(Html.fromHtml(buffer.toString()));
			} else {
				tv.setText(string);
			}
		}
	}

	/**
	 * A serializable record for one row; result chooses between the history form and the result
	 * form.
	 */
	public static class SearchItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String message_id;
		public boolean result;
		public String userImage;
		public String username;
		public String searchHistory;
		public String searchText;
		public String time;
		public String source;
		public String target;
	}

	/**
	 * Caches the row's views; item holds the SearchItem bound last.
	 */
	public class ViewHolder {
		public TextView searchHistory;
		public ImageView userImage;
		public TextView username;
		public TextView searchText;
		public ImageView arrow_next;
		public TextView time;
		public SearchItem item;
	}
}
