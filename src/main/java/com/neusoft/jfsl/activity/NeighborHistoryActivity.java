/*
 * Shows the stored neighbour chat history, either one contact's messages or the whole district
 * chat, split into pages of 15. onCreate builds the adapter and views, then initHistory reads the
 * intent extras and loads entities through ChatMessageDataControl. prepareMessageList turns those
 * entities into ChatMessage objects in currentList. initPageDate then copies one page into
 * currentPage, and updateView binds that page and sets the page counter in the title. The paging
 * buttons, the search result and page deletion all change currentList, currentPage and the page
 * counters, and each ends by calling updateView.
 */
package com.neusoft.jfsl.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ChatListViewAdapter;
import com.neusoft.jfsl.adapter.LocalSearchAdapter;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.FileRequestMessage;
import com.neusoft.jfsl.message.model.GroupChatRecvMessage;
import com.neusoft.jfsl.message.model.GroupChatSendMessage;
import com.neusoft.jfsl.message.model.LocalSysMessage;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 邻居消息历史界面
 * 
 * */
public class NeighborHistoryActivity extends TitleActivity {
	
	private ListView chatListView; // 历史界面列表
	
	/** 聊天内容适配器 */
	private ChatListViewAdapter adapter; 
	/**
	 * Rows per page. Every page except possibly the last holds exactly this many messages, and the
	 * paging loops rely on that.
	 */
	private int pageSize = 15;
	private int total;
	private int totalPage = 0;
	/**
	 * 1-based number of the page on screen. It is 0 only when the history is empty.
	 */
	private int currentPageNumber = 0;
	/**
	 * 1-based position in currentList of the message to open on. The loaders set it to the history
	 * size, so the last message is targeted.
	 */
	private int selectedNumber = 0;
	
	/**
	 * Compared with the numeric string tags of the buttons in buttonOnClickEvent. LAST_PAGE moves
	 * back one page, and FINAL_PAGE jumps to the last page.
	 */
	private static final int FIRST_PAGE = 1;
	private static final int LAST_PAGE  = 2;
	private static final int NEXT_PAGE  = 3;
	private static final int FINAL_PAGE = 4;
	private static final int DEL_BUTTON = 5;
	
	/**
	 * Row inside currentPage that updateView scrolls the list to.
	 */
	private int selection;
	
	private String src_title;
	private TitleBarView titleBar;
	
	/**
	 * Slice of currentList handed to the adapter. initPageDate only appends, so any caller that
	 * may already hold a page clears it first.
	 */
	private List<ChatMessage> currentPage = new ArrayList<ChatMessage>();
	/**
	 * Every converted history message, in the order the data control returned it. Page p covers
	 * indexes (p-1)*15 up to p*15-1.
	 */
	private List<ChatMessage> currentList = new ArrayList<ChatMessage>();
	
	private int mChatType;// 0: from single user chat , 1: all district chat
	private String targetID; // target user
	
	//事件时间
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	private User currentUser;
	private ChatListViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.neighbor_history);
		
		currentUser = JfslApplication.getInstance().getCurrentUser();
		// The adapter starts with no list. updateView supplies currentPage before anything is
		// shown.
		mAdapter = new ChatListViewAdapter(this.getBaseContext(), null, currentUser.getUserId());

		// Must run before initHistory, because updateView uses chatListView and titleBar.
		initView();

		initHistory();
	}

	private void initHistory() {
		// 获取上个界面传过来的信息
		Intent intent = getIntent();
		// A missing extra gives 0, so the single-contact history is loaded.
		mChatType = intent.getIntExtra("chattype", 0);
		targetID = intent.getStringExtra("targetID");
		
		if (mChatType == 1) {
			loadAllDistrictHistory();
		} else {
			loadContactHistory(targetID);
		}
		
		// If nothing was loaded, selectedNumber stays 0 and the page counters end up at 0.
		initPageDate(selectedNumber); // 初始化页面数据
		updateView();
	}
	
	/**
	 * 单人聊天记录
	 * 
	 * @param contactId
	 *            联系人ID
	 * */
	private void loadContactHistory(String contactId) {
		List<ChatMessage> currentList = new ArrayList<ChatMessage>();
		ChatMessageDataControl cmdc = new ChatMessageDataControl(this.getBaseContext());
		
		List<ChatMessageEntity> list = cmdc.loadContactHistory(targetID);
		if (null != list) {
			// The loaded message count is passed as the position, so the history opens on the
			// page holding the last loaded message.
			prepareMessageList(list);
			selectedNumber = this.currentList.size();
		}
	}
	
	/**
	 * 群聊所有信息列表，查询数据库，放入内存
	 * */
	private void loadAllDistrictHistory() {
		List<ChatMessage> currentList = new ArrayList<ChatMessage>();
		ChatMessageDataControl cmdc = new ChatMessageDataControl(this.getBaseContext());
		
		List<ChatMessageEntity> list = cmdc.getCurrentDistrictChat();
		if (null != list) {
			prepareMessageList(list);
			selectedNumber = this.currentList.size();
		}
	}
	
	/**
	 * Entities of type 2 become system notices that carry only their content. Content type 0
	 * becomes a text message and content types 1 and 2 become file messages. Each is a send or
	 * receive object depending on whether its source is the current user. Entities with any other
	 * content type are skipped.
	 */
	private void prepareMessageList(List<ChatMessageEntity> oldChatMessageEntity) {
		for (ChatMessageEntity e : oldChatMessageEntity) {
			
			if (e.getType() == 2) {
				LocalSysMessage lsSysMessage = new LocalSysMessage();
				lsSysMessage.setContent(e.getContent());
				currentList.add(lsSysMessage);
				continue;
			}
			
			if (e.getContentType() == 0) {
				if (e.getSource() == currentUser.getUserId()) {
					GroupChatSendMessage message = new GroupChatSendMessage();
					message.setId(e.getId());
					message.setSource(e.getSource());
					message.setTarget(e.getTarget());
					message.setContent(e.getContent());
					message.setContentType(e.getContentType());
					message.setIssueTime(e.getIssueTime());
					// Only the sent variant copies the unsent flag into its status.
					message.setStatus(e.getIsUnSend());
					currentList.add(message);
				} else {
					GroupChatRecvMessage message = new GroupChatRecvMessage();
					message.setId(e.getId());
					message.setSource(e.getSource());
					message.setTarget(e.getTarget());
					message.setContent(e.getContent());
					message.setContentType(e.getContentType());
					message.setIssueTime(e.getIssueTime());
					currentList.add(message);
				}
			} else if (e.getContentType() == 1 || 
					e.getContentType() == 2) { // 发送的文件消息
				if (e.getSource() == currentUser.getUserId()) {
					FileRequestMessage frm = new FileRequestMessage();
					frm.setId(e.getId());
					frm.setSource(e.getSource());
					frm.setTarget(parseInt(e.getTarget()));
					frm.setContent(e.getContent());
					frm.setContentType(e.getContentType());
					frm.setIssueTime(e.getIssueTime());
					// The file key goes through Long.parseLong, so a null or non-numeric key
					// throws NumberFormatException.
					frm.setFkey(Long.parseLong(e.getFkey()));
					frm.setDetail_file_path(e.getDetailPath());
					frm.setStatus(e.getIsUnSend());
					frm.setMessageType(0);
					currentList.add(frm);
				} // 接收的文件消息
				else {
					FileReceiveMessage receive = new FileReceiveMessage();
					receive.setId(e.getId());
					receive.setSource(e.getSource());
					receive.setTarget(parseInt(e.getTarget()));
					receive.setContent(e.getContent());
					receive.setContentType(e.getContentType());
					receive.setIssueTime(e.getIssueTime());
					receive.setFkey(Long.parseLong(e.getFkey()));
					receive.setDetail_file_path(e.getDetailPath());
					receive.setStatus(e.getIsUnSend());
					receive.setMessageType(0);
					currentList.add(receive);
				}
			}
		}
	}

	/**
	 * A null string gives -1. A non-numeric string throws NumberFormatException.
	 */
	private int parseInt(String intVal) {
		int result = -1;
		if (intVal != null) {
			result = Integer.parseInt(intVal);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		init();
	}

	private void init() {
	}
	
	/**
	 * Turns a 1-based position into the page holding it and a row within that page, then appends
	 * that page to currentPage.
	 */
	private void initPageDate(int selectedNumber) {
		total = currentList.size();
		totalPage = (total % pageSize == 0) ? total / pageSize : total / pageSize + 1;
		// Row within the target page. 32 gives 1 and 30 gives 14.
		selection = (selectedNumber == 0) ? 0 : (selectedNumber - 1) % pageSize;
		if (total == 0) {
			totalPage = 0;
			currentPageNumber = 0;
		} else {
			totalPage = (total % pageSize == 0) ? total / pageSize : total / pageSize + 1;
			// Example: with 32 messages and position 32, the page is 31/15+1 = 3 of 3.
			currentPageNumber = (selectedNumber - 1) / pageSize + 1;
		}

		// An empty or single-page history is shown whole.
		if (totalPage <= 1) {
			currentPage.addAll(currentList);
		} else {
			// A page that is not the last is always full, so a fixed count of pageSize is copied.
			// The last page runs only to total.
			if (currentPageNumber != totalPage) {
				for (int i = 0; i < pageSize; i++) {
					ChatMessage cm = currentList.get((currentPageNumber - 1) * pageSize + i);
					currentPage.add(cm);
				}
			} else {
				for (int i = 0 + pageSize * (totalPage - 1); i < total; i++) {
					ChatMessage cm = currentList.get(i);
					currentPage.add(cm);
				}
			}
		}
	}
	
	private void updateView() {
		mAdapter.setMessageList(currentPage);
		mAdapter.notifyDataSetChanged();
		// Setting the adapter again makes the list rebuild before the scroll to selection.
		chatListView.setAdapter(mAdapter);
		chatListView.setSelection(selection);
		
		upDateTitle();
	}

	private void upDateTitle() {
		if (totalPage > 0) {
			// Example: page 2 of 3 shows the base title followed by "(2/3)".
			titleBar.setTitle(this.src_title + "(" + currentPageNumber + "/" + totalPage + ")");
		} else {
			titleBar.setTitle(this.src_title);
		}
	}
	
	public int getCurrentUserID() {
		JfslApplication app = JfslApplication.getInstance();
		return app.getCurrentUser().getUserId();
	}
	
	// 标题
	private void initView() {
		chatListView = (ListView) findViewById(R.id.chatlist);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		src_title = this.getResources().getString(R.string.neighbor_chat_history);
	}
	
	@Override
	public void onClickSearchButton() {
		Intent intent = new Intent(this, NeighborChatSearchActivity.class);
		intent.putExtra("chattype", mChatType);
		intent.putExtra("targetID", targetID);
		// The chat type doubles as the request code, so onActivityResult receives 0 or 1.
		this.startActivityForResult(intent, mChatType);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Both request codes are handled the same way: the list jumps to the message the search
		// returned.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					LocalSearchAdapter.SearchItem item = (LocalSearchAdapter.SearchItem) bundle.getSerializable("item");
					this.setSelection(item.message_id);
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					LocalSearchAdapter.SearchItem item = (LocalSearchAdapter.SearchItem) bundle.getSerializable("item");
					this.setSelection(item.message_id);
				}
			}
			break;
		}
	}
	
	/**
	 * Finds the first message whose id, read as a string, equals message_id, and reopens the
	 * history on that message's page. If no message matches, nothing changes.
	 */
	private void setSelection(String message_id) {
		int selection = -1;
		for (int i = 0; i < currentList.size(); i++) {
			ChatMessage cm = currentList.get(i);
			if (String.valueOf(cm.getId()).equals(message_id)) {
				// 1-based, to match initPageDate. For example, index 20 gives position 21, which
				// is page 2, row 5.
				selection = i + 1;
				break;
			}
		}
		if (selection != -1) {
			currentPage.clear();
			initPageDate(selection);
			updateView();
		}
	}
	
	public void buttonOnClickEvent(View view) {
		String tagStr = (String) view.getTag();
		// Each button's tag must be a numeric string. Any other tag throws NumberFormatException.
		switch (Integer.parseInt(tagStr)) {
		case FIRST_PAGE:
			Util.collectMsg(Rule.HisFirst, "");
			doPageAction(FIRST_PAGE);
			break;

		case LAST_PAGE:
			Util.collectMsg(Rule.HisPre, "");
			doPageAction(LAST_PAGE);
			break;
		case NEXT_PAGE:
			Util.collectMsg(Rule.HisNext, "");
			doPageAction(NEXT_PAGE);
			break;
		case FINAL_PAGE:
			Util.collectMsg(Rule.HisLast, "");
			doPageAction(FINAL_PAGE);
			break;
		case DEL_BUTTON:
			Util.collectMsg(Rule.HisDel, "");
			final String isAnony = SharedPreferencesUtil.getFromFile(this, "isAnony");
			// An anonymous user gets a register-or-login prompt instead of the delete dialog, and
			// nothing is deleted.
			if ("1".equals(isAnony)) {
				final JfslAlertDialog dialog = new JfslAlertDialog(NeighborHistoryActivity.this);
				dialog.setTitle("注册提示")
				.setPositiveButtonClickListener("注册", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NeighborHistoryActivity.this.getBaseContext(), PhoneRegisterActivity.class);
						NeighborHistoryActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButtonClickListener("登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NeighborHistoryActivity.this.getBaseContext(), LoginActivity.class);
						NeighborHistoryActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				})
				.setMessage("此功能需要登录或注册，是否跳转？").show();
				return ;
			}
			showBottomDialog();
			break;
		default:
			break;
		}
	}
	
	private void doPageAction(int action) {
		switch (action) {
		case FIRST_PAGE:
			// Being past page 1 means there are at least two pages, so the first page is full.
			if (currentPageNumber > 1) {
				currentPage.clear();
				for (int i = 0; i < pageSize; i++) {
					ChatMessage cm = currentList.get(i);
					currentPage.add(cm);
				}
				currentPageNumber = 1;
			} else {
				return;
			}
			break;
		case LAST_PAGE:
			if (currentPageNumber > 1) {
				currentPage.clear();
				for (int i = 0; i < pageSize; i++) {
					// The previous page is never the last page, so it holds a full pageSize of
					// messages.
					ChatMessage cm = currentList.get((currentPageNumber - 2) * pageSize + i);
					currentPage.add(cm);
				}
				currentPageNumber = currentPageNumber - 1;
			} else {
				return;
			}
			break;
		case NEXT_PAGE:
			if (currentPageNumber != totalPage) {
				currentPage.clear();
				for (int i = 0; i < pageSize; i++) {
					// The next page may be the short final page, so copying stops at the end of
					// currentList.
					int index = (currentPageNumber) * pageSize + i;
					if (index < currentList.size()) {
						ChatMessage cm = currentList.get(index);
						currentPage.add(cm);
					} else {
						break;
					}
				}
				currentPageNumber = currentPageNumber + 1;
			} else {
				return;
			}
			break;
		case FINAL_PAGE:
			if (currentPageNumber != totalPage) {
				currentPage.clear();
				for (int i = 0; i < pageSize; i++) {
					int index = (totalPage - 1) * pageSize + i;
					if (index < currentList.size()) {
						ChatMessage cm = currentList.get(index);
						currentPage.add(cm);
					} else {
						break;
					}
				}
				currentPageNumber = totalPage;
			} else {
				return;
			}
			break;
		}
		
		// Each successful move scrolls to the bottom row of the new page. An invalid move returns
		// earlier without redrawing.
		selection = currentPage.size() - 1;
		updateView();
	}
	
	private void showBottomDialog() {
		View view = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.neighbor_button_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);                    //显示在底部
        window.setWindowAnimations(R.style.dialog_style); 	  //添加动画
        // show() runs before the size and content are set, so the full screen width and the custom
        // layout are applied to the dialog's created window.
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        lp.x = 0;
        window.setAttributes(lp);
        
        dialog.setContentView(view);
        
        View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.del_curr_page:
					//删除本页
					Util.collectMsg(Rule.HisDel, "");
					deleteCurrentPage();
					break;
				default:
					break;
				}
				// Both buttons share this listener. Any click closes the dialog, but only
				// del_curr_page deletes.
				dialog.cancel();
			}
		};
		view.findViewById(R.id.del_curr_page).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
	}
	
	protected void deleteCurrentPage() {

		// Each removed message is deleted from storage through an entity that carries only its id.
		ChatMessageDataControl cmdc = new ChatMessageDataControl(this.getBaseContext());
		
		// With one page or none, the whole history is deleted and every counter returns to 0.
		if (totalPage <= 1) {
			for (int i = 0; i < currentList.size(); i++) {
				ChatMessage cm = currentList.get(i);
				
				ChatMessageEntity cme = new ChatMessageEntity();
				cme.setId(cm.getId());
				cmdc.deleteMessage(cme);
			}
			currentPage.clear();
			currentList.clear();
			total = 0;
			currentPageNumber = 0;
			totalPage = 0;
		} else {
			// Deleting a page that is not the last: the following page is copied first and becomes
			// the page shown. For example, with 45 messages on page 2, rows 30 to 44 are shown and
			// rows 15 to 29 are removed. That leaves 30 messages on page 2 of 2.
			if (currentPageNumber != totalPage) {
				currentPage.clear();
				for (int j = 0; j < pageSize; j++) {
					if ((currentPageNumber) * pageSize + j < currentList.size()) {
						ChatMessage cm = currentList.get((currentPageNumber) * pageSize + j);
						currentPage.add(cm);
					}
				}
				for (int i = 0; i < pageSize; i++) {
					// Each removal shifts the later messages down, so the same index is removed
					// pageSize times.
					ChatMessage cm = currentList.remove((currentPageNumber - 1) * pageSize);
					
					ChatMessageEntity cme = new ChatMessageEntity();
					cme.setId(cm.getId());
					cmdc.deleteMessage(cme);
				}
				// currentPageNumber stays the same, since the following page now occupies this
				// page number.
				total = total - pageSize;
				totalPage = totalPage - 1;
			} else {
				// Count of rows on the final page, which this branch removes. With 32 messages it
				// is 2, leaving 30 messages on 2 pages; with 45 it is a full page of 15.
				int temp = total - pageSize * (totalPage - 1);
				currentPage.clear();
				for (int j = 0; j < pageSize; j++) {
					// The final page is removed, so the previous page, which is always full,
					// becomes the page shown.
					ChatMessage cm = currentList.get((currentPageNumber - 2) * pageSize + j);
					currentPage.add(cm);
				}
				for (int i = 0 + pageSize * (totalPage - 1); i < total; i++) {
					// Removes from the start of the final page, once for each of its rows.
					ChatMessage cm = currentList.remove(pageSize * (totalPage - 1));
					
					ChatMessageEntity cme = new ChatMessageEntity();
					cme.setId(cm.getId());
					cmdc.deleteMessage(cme);
				}
				total = total - temp;
				currentPageNumber = currentPageNumber - 1;
				totalPage = totalPage - 1;
			}
		}
		
		selection = currentPage.size() - 1;
		updateView();
	}
	
}
