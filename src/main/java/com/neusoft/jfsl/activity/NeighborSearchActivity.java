/*
 * Lets the user filter the neighbour contacts by name as they type. On creation it takes the
 * contact list held by JfslApplication, sizes the title bar and back button from the screen, and
 * opens the keyboard after a short delay. Each non-empty text change runs a case-insensitive
 * substring search into searchList, whose first entry is a result-count header. Empty text hides
 * the list and resets it. The back button, the cancel text and the take-up view each hide the
 * keyboard and close the screen.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.NeighborMainAdapter;
import com.neusoft.jfsl.api.model.NeighborMember;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.model.neighbor.AlphaItem;
import com.neusoft.jfsl.model.neighbor.NeighborItem;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class NeighborSearchActivity extends TitleActivity{
	private EditText mEditText;
	private TextView mBack;
	private ListView mListView;
	private NeighborMainAdapter mAdapter;
	/**
	 * Adapter rows; index 0 is the header item, which clearSearch puts back before each search.
	 */
	private List<NeighborItem> searchList = new ArrayList<NeighborItem>();
	
	/**
	 * Read once in onCreate from JfslApplication; when it is null, a search shows only the header.
	 */
	private List<NeighborMember> contactList;
	
	private AlphaItem item = new AlphaItem();
	private TextView mCancel,mTakeUp;
	private LinearLayout listLinearLayout;
	
	private RelativeLayout mRelativeLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.neighbor_search);
		
		mEditText = (EditText) findViewById(R.id.neighbor_search_input);
		mBack = (TextView) findViewById(R.id.neighbor_search_back);
		mTakeUp = (TextView) findViewById(R.id.neighbor_search_take);
		mListView = (ListView) findViewById(R.id.neighbor_search_list);
		listLinearLayout = (LinearLayout) findViewById(R.id.neighbor_search_ll);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.neighbor_search_title);
		mCancel = (TextView) findViewById(R.id.neighbor_text_cancel);
		
		ViewGroup.LayoutParams params = mRelativeLayout.getLayoutParams();
		// The title bar is one twelfth of the device height, e.g. 160 px on a 1920 px screen.
		params.height = Util.getDeviceHeight()/12;
		mRelativeLayout.setLayoutParams(params);
		
		
		JfslApplication app = JfslApplication.getInstance();
		
		contactList = app.getContacts();
		
		initEvent();
		
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The back button is a square of display width / 17.7, e.g. 61 px on a 1080 px wide
		// display.
		mBack.getLayoutParams().height = (int) (wm.getDefaultDisplay().getWidth() / 17.7);
		mBack.getLayoutParams().width = (int) (wm.getDefaultDisplay().getWidth() / 17.7);
		((RelativeLayout.LayoutParams) mBack.getLayoutParams()).setMargins(7, 0, 0, 0);
		
		// Showing the keyboard waits 400 ms after the focus request above.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager =
				        (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}
		}, 400);
		
		mAdapter = new NeighborMainAdapter(this);
		
		mListView.setAdapter(mAdapter);
		super.onCreate(savedInstanceState);
	}
	
	private void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				finish();
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text hides the take-up view and shows results. Empty text swaps them
				// back and cuts the results down to the bare header.
				if(s!=null && !"".equals(s.toString())) {
					mTakeUp.setVisibility(View.GONE);
					listLinearLayout.setVisibility(View.VISIBLE);
					search(s.toString());
				} else {
					mTakeUp.setVisibility(View.VISIBLE);
					listLinearLayout.setVisibility(View.GONE);
					clearSearch();
					mAdapter.notifyDataSetChanged();
				}
				Log.i("devuser", s.toString());
			}
		});
		
		mTakeUp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				finish();
				// Runs on any touch event, including the first press, so touching this view closes
				// the screen at once.
				return false;
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				finish();
			}
		});
	}
	
	/**
	 * Keeps each contact whose name contains the query, ignoring case; e.g. "li" matches "Li
	 * Ming". With 3 matches the list holds 4 items, and the header shows 3.
	 */
	protected void search(String string) {
		clearSearch();
		if (contactList == null) {
			return;
		}
		for (int i = 0; i < contactList.size(); i++) {
			NeighborMember contact = contactList.get(i);
			if (contact.getName().toLowerCase().contains(string.toLowerCase())) {
				searchList.add(contact);
			}
		}

		// 结果数不含列表头部的标题项
		item.setAlphaText((this.searchList.size()-1)+"条"+getResources().getString(R.string.search_result));
		mAdapter.setmList(searchList);
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Resets the header text to the bare label and puts the header back at index 0, so the
	 * adapter's list always starts with it.
	 */
	private void clearSearch() {
		searchList.clear();
		item.setAlphaText(getResources().getString(R.string.search_result));
		searchList.add(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
