/*
 * Delivers chat messages to listeners and stores them, with a switch to hold them back. While
 * block() is in effect, incoming messages are only queued. The first message handled after
 * unblock() first flushes the queue in arrival order and then handles itself, and each message is
 * notified to listeners before it is saved. saveChatMessage skips the user's own messages and only
 * shows a notification for source -99. Otherwise it writes a database row, checks the sender's
 * user info and notifies when the message is unread.
 */
package com.neusoft.jfsl.message.handler;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.message.AbstractMessageHandler;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Notifier;
import com.neusoft.jfsl.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理个人聊天消息和群聊消息，并保存。
 * 
 */
public class ChatMessageHandler extends AbstractMessageHandler<ChatMessage> {

	private static final String TAG = ChatMessageHandler.class.getSimpleName();
	
	/**
	 * Holds messages that arrive while blocked, in arrival order; only the next unblocked
	 * handleChatMessage call empties it, not unblock() itself.
	 */
	private List<ChatMessage> messageQueue = new ArrayList<ChatMessage>(1024);
	private boolean isBlock = false;
	
	private Context context;
	private ChatMessageDataControl chatMsgDataCtrl;
	
	public ChatMessageHandler(Context context) {
		this.context = context;
		chatMsgDataCtrl = new ChatMessageDataControl(this.context);
	}
	
	@Override
	public void handleMessage(Message message) {
		if (message instanceof ChatMessage) {
			handleChatMessage((ChatMessage) message);
		} else {
			skip(message);
		}
	}
	
	protected void handleChatMessage(ChatMessage message) {
	    // This uses the same monitor as block() and unblock(), so the flag cannot change partway
	    // through a flush.
	    synchronized (this) {   
	    	if (!isBlock) {
	    		//如果缓存队列中有未处理消息，优先处理
	    		//（避免在界面处理消息队列数据的过程中，新消息又到来了，而该新消息存放到了缓存队列中，并没有被处理。）
	    		Logger.d(TAG, "handleChatMessage#isUnRead：[" + message.isUnRead() + "]");
	    		for (ChatMessage blockedMsg : messageQueue) {
	    			notifyListener(blockedMsg);
	    			saveChatMessage(blockedMsg);
	    		}
	    		messageQueue.clear();
	    		notifyListener(message);
	    		saveChatMessage(message);
	    	} else {
	    		messageQueue.add(message);
	    	}
	    }
	}
	
	/** 
	 * 保存聊天信息至数据库
	 * @param message 要保存的聊天记录 
	 */
	protected void saveChatMessage(ChatMessage message) {
		User currentUser = ((JfslApplication)context).getCurrentUser();	    
		// Messages whose source is the current user are only logged.
		if (currentUser.getUserId() != (message.getSource())) {	    	
			if (message.getSource() == -99) {
				//收到系统推送的消息直接通知到通知栏即可，不保存至数据库。
				Notifier.getInstance(context).sendNotifyMessage(message);
			} else {
				ChatMessageEntity entity = new ChatMessageEntity();
				entity.setType(message.getMessageType());		
				entity.setSource(message.getSource());
				entity.setTarget(message.getTarget());
				entity.setContent(message.getContent());
				entity.setContentType(message.getContentType());
				entity.setIssueTime(message.getIssueTime());
				entity.setIsUnRead(message.isUnRead()?1:0);
				// Received messages are stored as sent (isUnSend 0) and owned by the current user.
				entity.setIsUnSend(0);
				entity.setOwner(currentUser.getUserId());
				
				chatMsgDataCtrl.saveMessage(entity);
				Logger.d(TAG, "isUnRead" + message.isUnRead());
				
				// 如果消息来源的用户信息不存在本地数据库的用户存储表中，则向服务器发送查询服务。
				UserInfoManager.getInstance().checkUserInfo(context, message.getSource());
				
				// 消息到来是否要发出通知
				if (message.isUnRead()) {
					//在通知栏显示新消息通知
					Notifier.getInstance(context).sendNotifyMessage(message);
				}
			}
		} else {
			Logger.d(TAG, "The message is from myself, not save.("+message.getContent()+")");
		}
	}
	
	/**
	 * Takes effect from the next handled message; a message already being handled under the lock
	 * finishes first.
	 */
	public void block() {
		synchronized (this) {
			isBlock = true;
		}
	}
	
	public void unblock() {
		synchronized (this) {
			isBlock = false;
		}
	}

}
