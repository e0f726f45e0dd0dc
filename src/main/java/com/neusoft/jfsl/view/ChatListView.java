/*
 * Shows a chat conversation as an XListView with pull-up loading turned off and chat-specific
 * pull-down hints. initView creates the ChatListViewAdapter over mDataArray, so it has to run
 * before any method that uses mAdapter. Each change to mDataArray is followed by
 * notifyDataSetChanged. New messages go to the end and the list jumps to the last row, while
 * loadOldMessage puts older messages at the front, whose id getCurrentMsgId reports.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ChatListViewAdapter;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.XListView.XListView;

import java.util.LinkedList;
import java.util.List;

public class ChatListView extends XListView implements AbsListView.OnScrollListener {
	private static final String TAG = ChatListView.class.getSimpleName();
	private List<ChatMessage> mDataArray = new LinkedList<ChatMessage>();
	private ChatListViewAdapter mAdapter;

	public ChatListView(Context context) {
		super(context);
		setPullLoadEnable(false);
		changeHeaderHint(R.string.neighbor_chat_load_hint_normal, R.string.neighbor_chat_load_hint_ready, R.string.neighbor_chat_load_hint_loading);
		setTimeLabelVisibility(false);
	}

	public ChatListView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		setPullLoadEnable(false);
		changeHeaderHint(R.string.neighbor_chat_load_hint_normal, R.string.neighbor_chat_load_hint_ready, R.string.neighbor_chat_load_hint_loading);
		setTimeLabelVisibility(false);
	}

	/**
	 * 初始化ListView
	 * 
	 * @param clientId 用户ID
	 */
	public void initView(int clientId) {
		mAdapter = new ChatListViewAdapter(getContext(), mDataArray, clientId);
		setAdapter(mAdapter);
	}

	/**
	 * Adds the initial messages in order and selects the last row; a null list leaves the view
	 * empty with only the title set.
	 */
	public void initView(List<ChatMessage> initMsg, int clientId, String title) {
		initView(clientId);
		mAdapter.setTitle(title);

		if (initMsg != null) {
			for (ChatMessage msg : initMsg) {
				mDataArray.add(msg);
			}
			mAdapter.notifyDataSetChanged();
			setSelection(getCount() - 1);
		}
	}

	/**
	 * 添加新的聊天记录
	 * 
	 * @param msg
	 */
	public void addNewMessage(ChatMessage msg) {
		// A message with null content is dropped entirely. Content that starts with the reminder
		// prefix (either colon form) vibrates, and content that contains the ring marker (either
		// bracket form) rings; a failure in either is logged and the message is still added.
		if (msg.getContent() != null) {
			String content = msg.getContent();
			try {
				if (content.startsWith("提醒:") || content.startsWith("提醒：")) {
					Util.vibratorBegin(getContext());
				}
				if (content.contains("（响铃）") || content.contains("(响铃)")) {
					Util.ring(getContext());
				}
			} catch (Exception e) {
				Logger.e(TAG, e, e.getMessage());
			}
			// Hands the sender id, as a string, to the adapter's user cache before the row is
			// shown.
			mAdapter.setUserToCache(String.valueOf(msg.getSource()));
			mDataArray.add(msg);
			mAdapter.notifyDataSetChanged();
			// Always-scroll transcript mode together with selecting the last row keeps the newest
			// message in view.
			setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			setSelection(getCount() - 1);
		}
	}

	/**
	 * The batch form appends without the vibrate or ring checks and without caching senders.
	 */
	public void addNewMessage(List<ChatMessage> msgList) {
		if (msgList != null && msgList.size() > 0) {
			mDataArray.addAll(msgList);
			mAdapter.notifyDataSetChanged();
			// This selects the last row.
			setSelection(getCount() - 1);
		}
	}

	/**
	 * 加载历史消息记录
	 * 
	 * @param msgList
	 */
	public void loadOldMessage(List<ChatMessage> msgList) {
		if (msgList != null && msgList.size() > 0) {
			// Prepends the batch in the given order and, unlike the append methods, selects no
			// row.
			mDataArray.addAll(0, msgList);
			mAdapter.notifyDataSetChanged();
			Logger.d("LIST++++++++", getCount() + ">>> " + msgList.size());
		}
	}

	/**
	 * 获取当前第一条消息ID
	 * 
	 * @return
	 */
	public int getCurrentMsgId() {
		// Returns -1 for an empty list; after loadOldMessage, the front message is the first one
		// of the loaded batch.
		return mDataArray.size() > 0 ? mDataArray.get(0).getId() : -1;
	}

	/**
	 * 用户头像被点击
	 * 
	 * @param listener
	 */
	public void setOnUserImageClickListener(ChatListViewAdapter.OnUserImageClickListener listener) {
		// This setter and the ones after it forward to mAdapter, so calling them before initView
		// throws a NullPointerException.
		mAdapter.setOnUserImageClickListener(listener);
	}

	/**
	 * 发送失败点击
	 * 
	 * @param listener
	 */
	public void setOnUnSendClickListener(ChatListViewAdapter.OnUnSendClickListener listener) {
		mAdapter.setOnUnSendClickListener(listener);
	}

	public void setOnRecImageClickListener(ChatListViewAdapter.OnRecImageClickListener listener) {
		mAdapter.setOnRecImageClickListener(listener);
	}

	public void setOnVoiceMsgClickListener(ChatListViewAdapter.OnVoiceMsgClickListener listener) {
		mAdapter.setOnVoiceMsgClickListener(listener);
	}

	public void setTitle(String mTitle) {
		mAdapter.setTitle(mTitle);
	}

	public ChatListViewAdapter getmAdapter() {
		return mAdapter;
	}
}
