/*
 * Shows a pull-to-refresh list of expert contacts filled with four placeholder entries.
 * initComponent builds an ExpertMeAdapter, hands it the entries through setmList and attaches it
 * to the RTPullListView. The adapter reuses rows by caching their child views in a ViewHolder
 * stored as the row's tag, and fills in only the contact name.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class ExpertMeActivity extends TitleActivity {
	
	private RTPullListView mRtPullListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.expert_me);
		initComponent();
	}
	
	private void initComponent() {
		mRtPullListView = (RTPullListView) findViewById(R.id.expert_contact_list);
		
		ExpertMeAdapter adapter = new ExpertMeAdapter(this.getBaseContext());
		List<ExpertContactItem> tempList = new ArrayList<ExpertMeActivity.ExpertContactItem>();
		// Four fixed entries named "用户1" to "用户4", built as "用户" + (i + 1).
		for(int i = 0; i < 4; i++) {
			ExpertContactItem item = new ExpertContactItem();
			item.setName("用户" + (i + 1));
			tempList.add(item);
		}
		adapter.setmList(tempList);
		
		mRtPullListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reports zero items until setmList is called; getView reads mList directly, so the list must
	 * be set before the view asks for rows.
	 */
	class ExpertMeAdapter extends BaseAdapter {

		private List<ExpertContactItem> mList;
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		ExpertMeAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		};
		
		public void setmList(List<ExpertContactItem> mList) {
			this.mList = mList;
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
			ExpertContactItem item = mList.get(position);
			ViewHolder holder;
			// A new row inflates its layout and caches the child views in a ViewHolder tag; a
			// recycled row reads the holder back and skips the lookups. Only the name is set, so
			// the other views keep whatever the layout defines.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.expert_me_contact_item, null);
				holder.contact_iv = (ImageView) convertView.findViewById(R.id.expert_contact_image);
				holder.contact_uname = (TextView) convertView.findViewById(R.id.expert_contact_uname);
				holder.contact_time = (TextView) convertView.findViewById(R.id.expert_contact_time);
				holder.contact_type = (TextView) convertView.findViewById(R.id.expert_contact_type);
				holder.contact_tel = (Button) convertView.findViewById(R.id.expert_contact_tel);
				holder.contact_chat = (Button) convertView.findViewById(R.id.expert_contact_chat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contact_uname.setText(item.getName());
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's child views so recycled rows avoid repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView contact_iv;
		TextView contact_uname;
		TextView contact_time;
		TextView contact_type;
		Button contact_tel;
		Button contact_chat;
	}
	
	/**
	 * One contact entry; only the name is stored and displayed.
	 */
	class ExpertContactItem {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

}
