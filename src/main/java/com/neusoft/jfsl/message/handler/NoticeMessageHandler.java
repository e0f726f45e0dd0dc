/*
 * Handles notice messages in a fixed order. Listeners are notified first, then a database row is
 * saved for the current user, and then a notification is shown if the message is unread. Other
 * message types are skipped.
 */
package com.neusoft.jfsl.message.handler;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.NoticeMessageEntity;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.NoticeMessageDataControl;
import com.neusoft.jfsl.message.AbstractMessageHandler;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.message.model.NoticeMessage;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Notifier;

/**
 * 处理通知消息
 * 
 */
public class NoticeMessageHandler extends AbstractMessageHandler<NoticeMessage> {

	private static final String TAG = NoticeMessageHandler.class.getSimpleName();
	
	private Context context;
	private NoticeMessageDataControl noticeMsgDataCtrl;
	
	public NoticeMessageHandler(Context context) {
		this.context = context;
		noticeMsgDataCtrl = new NoticeMessageDataControl(context);
	}
	
	@Override
	public void handleMessage(Message message) {
		Logger.d(TAG, "NoticeMessageHandler#handleMessage(Message message)");
		if (message instanceof NoticeMessage) {
			handleNoticeMessage((NoticeMessage) message);
		} else {
			skip(message);
		}
	}

	public void handleNoticeMessage(NoticeMessage message) {
		// 1.通知侦听者
		notifyListener(message);
		
		// 2.存储通知消息到数据库
		User currentUser = ((JfslApplication)context).getCurrentUser();
		
		// 得到需要插入到数据中的通知消息实体
		NoticeMessageEntity entity = new NoticeMessageEntity();
		// Only the source, content, issue time, owner and read state are stored.
		entity.setSource(message.getSource());
		entity.setContent(message.getContent());
		entity.setIssueTime(message.getIssueTime());
		entity.setOwner(currentUser.getUserId());
		// hasRead is the inverse of isUnRead: 0 for an unread message, 1 otherwise.
		entity.setHasRead(message.isUnRead()?0:1);
		
		// The row is saved after listeners have been told, so a listener that reads the database
		// at once may not see it yet.
		noticeMsgDataCtrl.saveNoticeMessage(entity);

		// 3.消息到来是否要发出通知
		if (message.isUnRead()) {
			//在通知栏显示新消息通知
			Notifier.getInstance(context).sendNotifyMessage(message);
		}
		
	}
	

}
