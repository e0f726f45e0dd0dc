/*
 * Private chat with one neighbor, built on AbstractNeighborChatActivity. The target id is read
 * from the intent before the parent's onCreate runs, because the parent loads messages through
 * loadMessages, which uses it. The title comes from the TargetClientName extra, or else from an
 * asynchronous lookup through UserInfoManager. Paging, sending and filtering of incoming messages
 * all key on the same target id.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.message.model.AbstractChatMessage;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.PrivateChatSendMessage;
import com.neusoft.jfsl.utils.UserInfoManager;

import java.util.List;

/**
 * 邻居私聊界面。
 * Extras: TargetClientId(int), TargetClientName(可为null), fromNotifier, from="Help"时content为回复的主题。
 */
public class NeighborPrivateChatActivity extends AbstractNeighborChatActivity {

	private int targetClientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 父类onCreate中加载消息时使用
		targetClientId = getIntent().getIntExtra("TargetClientId", 0);
		super.onCreate(savedInstanceState);

		String targetName = getIntent().getStringExtra("TargetClientName");
		if (targetName != null) {
			setChatTitle(targetName);
		} else {
			// The title stays unset until the callback runs, and stays unset if the lookup returns
			// null.
			UserInfoManager.getInstance().getUserTinyInfo(this, String.valueOf(targetClientId),
					new UserInfoManager.LoadUserInfo() {
						private static final long serialVersionUID = 2171650390342957211L;

						@Override
						public void loadCompleted(UserTinyInfoItem userTinyInfo) {
							if (userTinyInfo != null) {
								setChatTitle(userTinyInfo.getName());
							}
						}
					});
		}
		// 从求助信息进入时，带入回复的主题
		if ("Help".equals(getIntent().getStringExtra("from"))) {
			inputText.setText(getIntent().getStringExtra("content"));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.neighbor_private_chat;
	}

	@Override
	protected List<ChatMessageEntity> loadMessages(int firstMessageId) {
		// -1 loads the newest page of this conversation; any other value is passed on as the
		// reference message id.
		if (firstMessageId == -1) {
			return chatMsgDataCtrl.getPrivateMessage(currentUser.getUserId(), targetClientId, PAGE_SIZE);
		}
		return chatMsgDataCtrl.getOldPrivateMessage(currentUser.getUserId(), targetClientId, firstMessageId, PAGE_SIZE);
	}

	@Override
	protected AbstractChatMessage createSendMessage(String content, int issueTime) {
		PrivateChatSendMessage message = new PrivateChatSendMessage();
		message.setSource(currentUser.getUserId());
		message.setTarget(targetClientId);
		message.setContent(content);
		message.setIssueTime(issueTime);
		return message;
	}

	@Override
	protected boolean isOwnConversation(ChatMessage message) {
		// Only private messages sent by this target are shown here; messages from any other
		// neighbor return false.
		return message.getMessageType() == ChatMessage.PRIVATE_CHAT && message.getSource() == targetClientId;
	}
}
