/*
 * Searches the chat messages of one conversation and shows either recent search history or
 * matching messages in a single list. onCreate reads the chat type and target ID from the intent,
 * and initView fills the list with up to five saved searches for that target. Each edit of the
 * search box either reloads that history (empty text) or runs search, which builds up to eleven
 * result rows and posts them to MyHandler, which swaps them into the shared adapter. Tapping a
 * history row puts its text back in the box; tapping a result row records the search and returns
 * the row to the caller.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.LocalSearchAdapter;
import com.neusoft.jfsl.adapter.LocalSearchAdapter.SearchItem;
import com.neusoft.jfsl.adapter.LocalSearchAdapter.ViewHolder;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.ChatSearchEntity;
import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.datacontrol.ChatSearchDataControl;
import com.neusoft.jfsl.datacontrol.ContactEntityControl;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NeighborChatSearchActivity extends TitleActivity implements AdapterView.OnItemClickListener {

	private static final int search_back = 0;
	private EditText editer_search;
	private TextView cancel;
	private TextView clear;
	private List<SearchItem> searchList;
	private LocalSearchAdapter adapter;
	private ListView listView;
	private MyHandler mHandler;
	/**
	 * Orders the newest search first: for times 5 and 9, compare(5, 9) returns 1, so the entry at
	 * 9 sorts ahead of the one at 5.
	 */
	private static Comparator<ChatSearchEntity> searchCompare = new Comparator<ChatSearchEntity>() {

		@Override
		public int compare(ChatSearchEntity lhs, ChatSearchEntity rhs) {
			return lhs.getSearchTime() < rhs.getSearchTime() ? 1
					: (lhs.getSearchTime() > rhs.getSearchTime() ? -1 : 0);
		}
	};

	/**
	 * Same newest-first ordering for messages by issue time, so the rows search keeps are the
	 * latest matches.
	 */
	private static Comparator<ChatMessageEntity> msgCompare = new Comparator<ChatMessageEntity>() {

		@Override
		public int compare(ChatMessageEntity lhs, ChatMessageEntity rhs) {
			return lhs.getIssueTime() < rhs.getIssueTime() ? 1
					: (lhs.getIssueTime() > rhs.getIssueTime() ? -1 : 0);
		}
	};
	private int mChatType;
	private String targetID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbor_chat_search);
		mHandler = new MyHandler(this);
		Intent intent = getIntent();
		// Defaults to 0, the private-chat branch in search; any value other than 0 or 1 makes
		// search find nothing.
		mChatType = intent.getIntExtra("chattype", 0);
		targetID = intent
				.getStringExtra("targetID");

		initView();
	}

	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		clear = (TextView) findViewById(R.id.clear_search_history);
		listView = (ListView) findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);
		editer_search = (EditText) findViewById(R.id.search_text);

		addKeyListener();

		searchList = loadHistoryFromDB();
		// With no saved searches there is nothing to clear, so the clear button starts hidden.
		if (searchList == null || searchList.size() < 1) {
			clear.setVisibility(View.GONE);
		}
		adapter = new LocalSearchAdapter(getBaseContext(), searchList);
		listView.setAdapter(adapter);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSearchHisory();
				clear.setVisibility(View.GONE);

			}
		});

		editer_search.requestFocus();

	}

	private void addKeyListener() {
		editer_search.addTextChangedListener(new TextWatcher() {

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
				// An emptied box brings back the history list and the clear button; any other text
				// reruns the search on every edit.
				if ("".equals(s.toString())) {
					searchList = loadHistoryFromDB();
					adapter.setSearchList(searchList);
					adapter.notifyDataSetChanged();
					clear.setVisibility(View.VISIBLE);
				} else {
					search(s.toString());
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	protected void search(String searchText) {
		
		ChatMessageDataControl cmdc = new ChatMessageDataControl(
				getBaseContext());
		List<ChatMessageEntity> list = null;
		// Chat type picks the query: 0 for private chats, 1 for district chats; other types leave
		// list null, nothing is posted, and the previous rows stay on screen.
		if (mChatType == 0) {

			list = cmdc.getPrivateBySearchText(searchText, targetID,
					mChatType);
		} else if (mChatType == 1) {

			list = cmdc.getDistrictBySearchText(searchText, targetID,
					mChatType);
		}
		ContactEntityControl cec = new ContactEntityControl(
				getBaseContext());
		List<SearchItem> items = new ArrayList<SearchItem>();
		if (list != null) {
			Collections.sort(list, msgCompare);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			for (int i = 0; i < list.size(); i++) {
				ChatMessageEntity cm = list.get(i);
				SearchItem si = new SearchItem();
				// Issue time is multiplied by 1000 because Date takes milliseconds, e.g. 1000
				// becomes 1000000 ms.
				si.time = format.format(new Date(cm.getIssueTime() * 1000L));
				// true marks a message row, which onItemClick returns to the caller instead of
				// re-entering as text.
				si.result = true;
				si.searchText = cm.getContent();
				// Keeps the query so a tapped result can be saved to history under that text.
				si.searchHistory = searchText;
				si.source = cm.getSource() + "";
				si.message_id=String.valueOf(cm.getId());
				ContactEntity entity = cec.getContactByUserID(cm
						.getSource() + "");
				si.username = entity.getNickName();
				si.userImage =entity.getFigureUrl();
				si.target = cm.getTarget() + "";
				items.add(si);
				if (i == 10) {// show at most 11 results
					break;
				}
			}
			// The highlight term is set before posting so the refreshed rows mark the query.
			adapter.setHighlih(searchText);
			// Rows go through MyHandler rather than straight to the adapter; the handler also
			// hides the clear button, since these rows are not history.
			Message message = Message.obtain();
			message.what = search_back;
			message.obj = items;
			mHandler.sendMessage(message);
			
		}
	}

	protected void deleteSearchHisory() {
		// The adapter receives null to empty the list before the stored history is deleted.
		searchList = null;
		adapter.setSearchList(searchList);
		adapter.notifyDataSetChanged();
		ChatSearchDataControl csdc = new ChatSearchDataControl(getBaseContext());
		csdc.delHistorySearch();
	}

	private List<SearchItem> loadHistoryFromDB() {
		List<SearchItem> items = new ArrayList<SearchItem>();
		ChatSearchDataControl csdc = new ChatSearchDataControl(getBaseContext());
		List<ChatSearchEntity> list = csdc.getTargetSearch(targetID);
		// Newest saved searches come first, so prepareList keeps the latest five.
		Collections.sort(list, searchCompare);
		items = prepareList(list);
		return items;
	}

	private List<SearchItem> prepareList(List<ChatSearchEntity> list) {
		List<SearchItem> items = new ArrayList<SearchItem>();
		if (list == null) {
			return items;
		}
		for (int i = 0; i < list.size(); i++) {
			ChatSearchEntity ce = list.get(i);
			SearchItem si = new SearchItem();
			// false marks a history row; onItemClick puts its text back into the search box.
			si.result = false;
			si.searchHistory = ce.getSearchText();
			si.source = ce.getSource();
			si.target = ce.getTarget();
			items.add(si);
			if (i == 4) {// only show 5 history
				break;
			}
		}
		return items;
	}

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * activity alive; a cleared reference drops the message.
	 */
	static class MyHandler extends Handler {

		WeakReference<NeighborChatSearchActivity> reference;

		public MyHandler(NeighborChatSearchActivity activity) {
			reference = new WeakReference<NeighborChatSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NeighborChatSearchActivity activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				case search_back:
					List<SearchItem> list = (List<LocalSearchAdapter.SearchItem>) msg.obj;
					activity.adapter.setSearchList(list);
					activity.adapter.notifyDataSetChanged();
					activity.clear.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Drops any queued result messages so none are handled after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row's holder carries the SearchItem it displays.
		ViewHolder holder = (ViewHolder) arg1.getTag();
		SearchItem item = holder.item;
		if (!item.result) {
			// Setting the text fires afterTextChanged, which runs the search; the cursor is then
			// placed at the end.
			editer_search.setText(item.searchHistory);
			editer_search.setSelection(item.searchHistory.length());
		} else {
			Intent intent = new Intent(this, NeighborHistoryActivity.class);
			ChatSearchDataControl csdc = new ChatSearchDataControl(getBaseContext());
			// An existing entry for the same text has its time refreshed rather than being added
			// again.
			ChatSearchEntity cse = csdc.getSearchEntity(item.searchHistory);
			JfslApplication application = JfslApplication.getInstance(); 
			int userid = application.getCurrentUser().getUserId();
			if (cse != null) {
				cse.setSearchTime(new Date().getTime());
				csdc.saveSearch(cse);
			} else {
				cse = new ChatSearchEntity();
				cse.setUserID(userid);
				cse.setSearchText(item.searchHistory);
				cse.setSearchTime(new Date().getTime());
				cse.setSource(item.source);
				// saved for this conversation, which the history lists them by
				cse.setTarget(targetID);
				csdc.saveSearch(cse);
			}
			// The chosen item goes back to the caller as a Serializable extra named item, with
			// RESULT_OK.
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
