/*
 * Group chat screen for the current user's district, built on AbstractNeighborChatActivity. It
 * titles the screen with the district name and pages messages by district id. It builds
 * GroupChatSendMessage objects addressed to the district and filters incoming group messages.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.message.model.AbstractChatMessage;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.GroupChatSendMessage;

import java.util.List;

/**
 * 小区群聊界面，会话为当前用户的小区。Extra: fromNotifier。
 */
public class NeighborGroupChatActivity extends AbstractNeighborChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChatTitle(currentUser.getDistrict());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.neighbor_group_chat;
	}

	@Override
	protected List<ChatMessageEntity> loadMessages(int firstMessageId) {
		// -1 requests the newest page. Any other value is passed on as the id of a message already
		// shown, together with the page size.
		if (firstMessageId == -1) {
			return chatMsgDataCtrl.getGroupMessage(currentUser.getUserId(), currentUser.getDistrictId(), PAGE_SIZE);
		}
		return chatMsgDataCtrl.getOldGroupMessage(currentUser.getUserId(), currentUser.getDistrictId(), firstMessageId,
				PAGE_SIZE);
	}

	@Override
	protected AbstractChatMessage createSendMessage(String content, int issueTime) {
		GroupChatSendMessage message = new GroupChatSendMessage();
		message.setSource(currentUser.getUserId());
		message.setTarget(currentUser.getDistrictId());
		message.setContent(content);
		message.setIssueTime(issueTime);
		return message;
	}

	/**
	 * 自己发出的群聊消息会被服务端回送，已显示过，不再显示
	 */
	@Override
	protected boolean isOwnConversation(ChatMessage message) {
		// For example, a group message whose source equals the current user id yields false, so
		// its echo is not shown a second time.
		return message.getMessageType() == ChatMessage.GROUP_CHAT && message.getSource() != currentUser.getUserId();
	}
}
