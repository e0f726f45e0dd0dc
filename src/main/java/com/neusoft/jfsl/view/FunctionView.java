/*
 * Pop-up menu that shows strings, with optional icons, as a vertical column of rows separated by 1
 * px white lines and drops it down from an anchor view. Callers pass the items and anchor through
 * setMenuItem, which rebuilds the whole column, then call show(). getMenuItem hands back the
 * inflated rows so callers can attach click handlers. Sizes come from the device dimensions that
 * the constructor stores through Util.setDeviceWidthHeight, so the context must be an Activity.
 */
package com.neusoft.jfsl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;

public class FunctionView extends PopupWindow {
	
	private Context mContext = null;
	
	private String[] mMenuItem = null;
	private int[] mMenuIcon = null;
	
	private View mSourceView = null;
	
	private ArrayList<View> mItemList = null;
	
	private LinearLayout mMenu = null;
	
	
	public FunctionView(Context context) {
		super(context);
		mContext = context;
		Util.setDeviceWidthHeight((Activity) mContext);
		mMenu = new LinearLayout(mContext);
	}
	
	private void initView(View v) {
		// Null or empty input returns early, keeping the previous rows, size and anchor.
		if(mMenuItem == null || mMenuItem.length == 0) {
			return;
		}
		mItemList = new ArrayList<View>();
		mMenu.removeAllViews();
		mMenu.setBackgroundResource(R.color.functionview_background);
		mMenu.setOrientation(LinearLayout.VERTICAL);
		
		// Every row gets 7% of the device height.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(Util.getDeviceHeight() * 0.07));
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.menu_item, null);
		TextView firstItemName = (TextView) itemLayout.findViewById(R.id.menu_name);
		ImageView firstItemIcon = (ImageView) itemLayout.findViewById(R.id.menu_icon);
		itemLayout.setLayoutParams(ll);
		firstItemName.setText(mMenuItem[0]);
		firstItemName.setGravity(Gravity.CENTER);
		firstItemName.setTextColor(Color.WHITE);
		// The first row shows an icon if any icons exist, but later rows only when there is one
		// icon per item; with 3 items and 1 icon, only the first row shows an icon.
		if(mMenuIcon != null && mMenuIcon.length > 0) {
			firstItemIcon.setVisibility(View.VISIBLE);
			firstItemIcon.setImageResource(mMenuIcon[0]);
		} else {
			firstItemIcon.setVisibility(View.GONE);
		}
		mItemList.add(itemLayout);
		mMenu.addView(itemLayout);
		for(int index = 1; index < mMenuItem.length; index++) {
			View line = new View(mContext);
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(Color.WHITE);
			mMenu.addView(line);
			LinearLayout newItem = (LinearLayout) layoutInflater.inflate(R.layout.menu_item, null);
			TextView itemName = (TextView)newItem.findViewById(R.id.menu_name);
			ImageView itemIcon = (ImageView)newItem.findViewById(R.id.menu_icon);
			newItem.setLayoutParams(ll);
			itemName.setText(mMenuItem[index]);
			itemName.setGravity(Gravity.CENTER);
			itemName.setTextColor(Color.WHITE);
			if(mMenuIcon != null && mMenuIcon.length == mMenuItem.length) {
				itemIcon.setVisibility(View.VISIBLE);
				itemIcon.setImageResource(mMenuIcon[index]);
			} else {
				itemIcon.setVisibility(View.GONE);
			}
			mItemList.add(newItem);
			mMenu.addView(newItem);
		}
		setContentView(mMenu);
		setWidth((int) (Util.getDeviceWidth() * 0.4));
		// Rows plus separators: with device height 1000 and 3 items, (int)(70 + 1) * 3 - 1 = 212,
		// matching 3 rows of 70 and 2 lines of 1.
		setHeight((int)(Util.getDeviceHeight() * 0.07 + 1) * mMenuItem.length - 1);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// The anchor is only stored after a non-empty item array, so show() needs such a call
		// first.
		mSourceView = v;
		
	}
	
	/**
	 * Leaves any icons from an earlier three-argument call in place, so they are applied again.
	 */
	public void setMenuItem(String[] itemName, View v) {
		mMenuItem = itemName;
		initView(v);
	}
	
	public void setMenuItem(String[] itemName, int[] icons, View v) {
		mMenuItem = itemName;
		mMenuIcon = icons;
		initView(v);
	}
	
	/**
	 * Null until setMenuItem has been called with a non-empty array; each rebuild replaces the
	 * list.
	 */
	public ArrayList<View> getMenuItem() {
		return mItemList;
	}
	
	
	public void show() {
		//设置悬浮菜单显示的位置
		showAsDropDown(mSourceView, Util.getDeviceWidth() - getWidth(), 0);
	}
}
