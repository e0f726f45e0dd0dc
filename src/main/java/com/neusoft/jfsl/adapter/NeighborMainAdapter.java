/*
 * Feeds a contact list of mixed rows from a List of NeighborItem: contact members, extra entries
 * and letter headers. setmList supplies the list, and getCount reports zero until it does, so
 * getView is only reached once a list is set. getView picks the layout and click behaviour from
 * each item's runtime type. Contact rows load avatars through the shared ImageLoader with the
 * options built in the constructor. Clicks start other activities through the adapter's context.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.NeighborContactInfoActivity;
import com.neusoft.jfsl.api.model.NeighborMember;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.listener.AnimateFirstDisplayListener;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.model.neighbor.AlphaItem;
import com.neusoft.jfsl.model.neighbor.ExtraItem;
import com.neusoft.jfsl.model.neighbor.NeighborItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class NeighborMainAdapter extends BaseAdapter {
	private List<NeighborItem> mList;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;

	private LayoutInflater mInflater = null;

	public NeighborMainAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);

		// Avatars show default_avatar while loading or when the URL is empty, are cached in memory
		// and on disk, and are drawn by RoundedBitmapDisplayer with a 90-pixel corner radius.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		mImageLoader = ImageLoader.getInstance();
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused. Since
		// getViewTypeCount is not overridden, the list reports a single view type, so reusing a
		// recycled row could hand a letter-header layout to a contact item. The holder is never
		// stored as the row's tag.
		ViewHolder holder = new ViewHolder();
		NeighborItem item = mList.get(position);
		if (item instanceof NeighborMember) {
			convertView = mInflater.inflate(R.layout.neighbor_list_contact_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username_tv);
			holder.userImage = (ImageView) convertView.findViewById(R.id.userimage_iv);
			final NeighborMember contactItem = (NeighborMember) item;
			holder.username.setText(contactItem.getName());
			mImageLoader.displayImage(
					contactItem.getFigureUrl(), holder.userImage, options, mAnimateFirstDisplayListener);
			// 绑定listener
			convertView.setOnClickListener(new JfslOnClickListener(Rule.ContactInfo, "uid:" + contactItem.getId()
					+ " uname:" + contactItem.getName()) {
				@Override
				public void afterClick(View v) {
					// 跳转到联系人信息
					Intent intent = new Intent();
					intent.setClass(context, NeighborContactInfoActivity.class);
					intent.putExtra("targetID", contactItem.getId());
					intent.putExtra("chattype", 0);
					context.startActivity(intent);
				}
			});
		} else if (item instanceof ExtraItem) { // 拓展项
			convertView = mInflater.inflate(R.layout.neighbor_list_contact_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username_tv);
			holder.userImage = (ImageView) convertView.findViewById(R.id.userimage_iv);
			// Extra rows reuse the contact layout but make the more_iv view visible. Their icon is
			// set as a background resource from getImgInt rather than loaded from a URL.
			holder.more = (ImageView) convertView.findViewById(R.id.more_iv);
			holder.more.setVisibility(View.VISIBLE);
			final ExtraItem extraItem = (ExtraItem) item;
			holder.username.setText(extraItem.getItemText());
			holder.userImage.setBackgroundResource(extraItem.getImgInt());
			// Both branches start extraItem.getActivity() with FLAG_ACTIVITY_NEW_TASK, which lets
			// startActivity work from a non-Activity context. They differ only in whether the
			// click goes through JfslOnClickListener, which is used when isAnonyUnable() is true.
			if (extraItem.isAnonyUnable()) {
				// 绑定listener
				convertView.setOnClickListener(new JfslOnClickListener(context) {
					@Override
					protected void afterClick(View v) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(context, extraItem.getActivity());
						context.startActivity(intent);
					}
				});
			} else {
				// 绑定listener
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(context, extraItem.getActivity());
						context.startActivity(intent);
					}
				});
			}
		} else if (item instanceof AlphaItem) { // 字母项
			convertView = mInflater.inflate(R.layout.neighbor_list_alpha_item, null);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha_tv);
			AlphaItem alphaItem = (AlphaItem) item;
			holder.alpha.setText(alphaItem.getAlphaText());
		}

		// An item of any other type returns the convertView passed in unchanged, which can be
		// null.
		return convertView;
	}

	public List<NeighborItem> getmList() {
		return mList;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to it show on the next
	 * bind. Nothing here calls notifyDataSetChanged, so callers refresh the list themselves.
	 */
	public void setmList(List<NeighborItem> mList) {
		this.mList = mList;
	}

	static class ViewHolder {
		TextView username;
		TextView alpha;
		ImageView userImage;
		ImageView more;
	}

}
