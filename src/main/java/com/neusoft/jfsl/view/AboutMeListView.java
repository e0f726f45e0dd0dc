/*
 * Shows a vertical panel holding one AboutMyControlListView whose rows come from a string-array
 * resource, and opens a different screen when a row is tapped. The rows appear only after loadData
 * is called, which builds row items in getData and hands them to the list view. getData and
 * onItemClick both switch on the same index constants, so the order of the array entries and these
 * constants must stay in step.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeCollectActivity;
import com.neusoft.jfsl.activity.AboutMeCollectivePurchaseActivity;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.view.AboutMyControlListView.AMListDataItem;
import com.neusoft.jfsl.view.AboutMyControlListView.MyAdapter;

import java.util.ArrayList;

/**
 * 关于我 view
 */
public class AboutMeListView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	/**
	 * Positions in the string array. Both the row styling in getData and the screen chosen in
	 * onItemClick switch on these values.
	 */
	private static final int MY_INDENT = 0, MY_PURCHASE = 1, MY_COLLECT = 2;
	private AboutMyControlListView listView;
	private ArrayList<AMListDataItem> dataList = new ArrayList<AMListDataItem>();
	private MyAdapter adapter;
	
	public AboutMeListView(Context context) {
		super(context);
		
		initView();
	}
	
	private void initView(){
		setOrientation(LinearLayout.VERTICAL);
		
		listView = new AboutMyControlListView(getContext());
		listView.setOnItemClickListener(this);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.leftMargin = 0;
		ll.rightMargin = 0;
		ll.bottomMargin = 0;
		addView(listView, ll);
		
		setBackgroundColor(getResources().getColor(R.color.text_gray));
		
	}

	/* 数据处理  */
	private ArrayList<AMListDataItem> getData(){
		String[] list = getResources().getStringArray(R.array.myindent_layout_attay);
		ArrayList<AMListDataItem> listItem = new ArrayList<AMListDataItem>();
		for(int i = 0;i < list.length; i ++){
			AMListDataItem item = new AMListDataItem();
			item.mName = list[i];
			// An empty array entry becomes a gray NOTE_TYPE spacer row. It still uses up an index,
			// so the constants must count spacers too.
			if(item.mName.equals("")){
				item.mType = AMListDataItem.NOTE_TYPE;	//空格处理
				item.mBackgroudRes = R.color.text_gray;
			}else{
				// A non-empty row at an index past 2 gets no icon or background here, but still
				// becomes an arrow row below.
				switch(i){
				case MY_INDENT:
					item.mLeftIconRes = R.drawable.icon_wallet;
					item.mBackgroudRes = R.drawable.about_me_list_bg_top;
					break;
				case MY_PURCHASE:
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					item.mLeftIconRes = R.drawable.icon_activity;	//集采
					break;
				case MY_COLLECT:
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					item.mLeftIconRes = R.drawable.collection;	//收藏
					break;
				}
				item.mType = AMListDataItem.TYPE_IMAGES_TEXT;	//加箭头的text item
			}
			
			listItem.add(item);
		}
		
		// Also stored in the field, so loadData's own assignment sets the same list.
		dataList = listItem;
		return listItem;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when getContext() is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any position past 2 matches no case, so tapping it starts nothing.
		switch(position){
		case MY_INDENT:	//我的订单
			Bundle bundle = new Bundle();
			bundle.putString("type", "all");
			intent.putExtras(bundle);
			intent.setClass(getContext(), AboutMeOrderListActivity.class);
			getContext().startActivity(intent);
			break;
		case MY_PURCHASE:	//集采
			intent.setClass(getContext(), AboutMeCollectivePurchaseActivity.class);
			getContext().startActivity(intent);
			break;
		case MY_COLLECT:	//我的收藏
			intent.setClass(getContext(), AboutMeCollectActivity.class);
			getContext().startActivity(intent);
		}
		
	}
	
	/**
	 * Rebuilds the rows from resources on every call. The list view returns the adapter, which is
	 * kept for later notifications.
	 */
	public void loadData(){
		dataList = getData();
		adapter = listView.setListDataItem(dataList);
		adapter.notifyDataSetChanged();
	}
	
}
