package com.neusoft.jfsl.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ChatListViewAdapter;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.model.AbstractChatMessage;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.GroupChatRecvMessage;
import com.neusoft.jfsl.message.model.LocalSysMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Notifier;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.ChatListView;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊和小区群聊界面的共通部分：显示会话记录，通过MessagePushService发送文本消息并保存，显示收到的消息。
 */
public abstract class AbstractNeighborChatActivity extends TitleActivity {

	/** 每次加载的消息条数 */
	protected static final int PAGE_SIZE = 20;

	protected User currentUser;
	protected ChatMessageDataControl chatMsgDataCtrl;
	protected TitleBarView titleBar;
	protected ChatListView chatListView;
	protected EditText inputText;

	private MessagePushService messageService;
	private ServiceConnection serviceConnection;
	private boolean isServiceBind = false;

	/** 布局 */
	protected abstract int getLayoutId();

	/** 会话的消息，firstMessageId为-1时取最新的，否则取比它旧的 */
	protected abstract List<ChatMessageEntity> loadMessages(int firstMessageId);

	/** 生成自己发出的文本消息(发送方为当前用户) */
	protected abstract AbstractChatMessage createSendMessage(String content, int issueTime);

	/** 收到的消息是否属于本会话 */
	protected abstract boolean isOwnConversation(ChatMessage message);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// 聊天列表用ImageLoader显示头像
		currentUser = JfslApplication.getInstance().getCurrentUser();
		chatMsgDataCtrl = new ChatMessageDataControl(getApplicationContext());

		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		inputText = (EditText) findViewById(R.id.chat_input);
		chatListView = (ChatListView) findViewById(R.id.chat_list);
		chatListView.initView(toMessages(loadMessages(-1)), currentUser.getUserId(), null);
		chatListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				int firstMessageId = chatListView.getCurrentMsgId();
				if (firstMessageId > 0) {
					chatListView.loadOldMessage(toMessages(loadMessages(firstMessageId)));
				}
				chatListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		chatListView.setOnUnSendClickListener(new ChatListViewAdapter.OnUnSendClickListener() {
			@Override
			public void onUnSendClick(ChatMessage message) {
				message.setStatus(ChatMessage.STATUS_SENDING);
				chatListView.getmAdapter().notifyDataSetChanged();
				new SendMessageTask().execute((AbstractChatMessage) message);
			}
		});

		((Button) findViewById(R.id.chat_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		if (getIntent().getBooleanExtra("fromNotifier", false)) {
			Notifier.getInstance(getApplicationContext()).clearNotifyMessage();
		}
		bindMessagePushService();
	}

	protected void setChatTitle(String title) {
		titleBar.setTitle(title);
		chatListView.setTitle(title);
	}

	/**
	 * 发送输入框中的文本
	 */
	private void sendText() {
		String content = inputText.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		if (content.length() > Constants.CHAT_MAX_LENGTH) {
			Util.toastMessage(this, getString(R.string.neighbor_chat_text_limit), Toast.LENGTH_SHORT);
			return;
		}
		AbstractChatMessage message = createSendMessage(content, (int) (System.currentTimeMillis() / 1000));
		// 先按未发送保存，发送成功后更新
		message.setStatus(ChatMessage.STATUS_UNSEND);
		saveMessage(message);
		message.setStatus(ChatMessage.STATUS_SENDING);
		inputText.setText("");
		chatListView.addNewMessage(message);
		new SendMessageTask().execute(message);
	}

	/**
	 * 保存(或按ID更新)自己发送的消息，状态存为isUnSend
	 */
	private void saveMessage(ChatMessage message) {
		ChatMessageEntity entity = new ChatMessageEntity();
		if (message.getId() > 0) {
			entity.setId(message.getId());
		}
		entity.setType(message.getMessageType());
		entity.setSource(message.getSource());
		entity.setTarget(message.getTarget());
		entity.setContent(message.getContent());
		entity.setContentType(ChatMessage.CONTENT_TEXT);
		entity.setIssueTime(message.getIssueTime());
		entity.setIsUnRead(0);
		entity.setIsUnSend(message.getStatus());
		entity.setOwner(currentUser.getUserId());
		ChatMessageEntity saved = chatMsgDataCtrl.saveMessage(entity);
		if (saved != null) {
			message.setId(saved.getId());
		}
	}

	/**
	 * 数据库记录转换为列表显示的消息
	 */
	private List<ChatMessage> toMessages(List<ChatMessageEntity> entities) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		for (ChatMessageEntity e : entities) {
			AbstractChatMessage message;
			if (e.getType() == ChatMessage.LOC_MSG) {
				LocalSysMessage local = new LocalSysMessage();
				local.setContent(e.getContent());
				list.add(local);
				continue;
			} else if (e.getContentType() != ChatMessage.CONTENT_TEXT) {
				FileReceiveMessage file = new FileReceiveMessage();
				file.setSource(e.getSource());
				file.setContent(e.getContent());
				file.setIssueTime(e.getIssueTime());
				file.setPlayTime(e.getPlayTime());
				file.setDetail_file_path(e.getDetailPath());
				file.setMessageType(e.getType());
				message = file;
			} else if (e.getSource() == currentUser.getUserId()) {
				message = createSendMessage(e.getContent(), e.getIssueTime());
				message.setStatus(e.getIsUnSend());
			} else {
				GroupChatRecvMessage recv = new GroupChatRecvMessage();
				recv.setSource(e.getSource());
				recv.setContent(e.getContent());
				recv.setIssueTime(e.getIssueTime());
				message = recv;
			}
			message.setId(e.getId());
			message.setContentType(e.getContentType());
			list.add(message);
		}
		return list;
	}

	/**
	 * 收到的聊天消息和文件消息(网络线程)：属于本会话的显示出来
	 */
	private void onReceive(Message message) {
		if (!(message instanceof AbstractChatMessage) || !isOwnConversation((ChatMessage) message)) {
			return;
		}
		final AbstractChatMessage chatMessage = (AbstractChatMessage) message;
		// 界面在前台时收到的消息记为已读，不再通知
		if (isResumed()) {
			chatMessage.setUnRead(false);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatListView.addNewMessage(chatMessage);
			}
		});
	}

	private MessageListener<ChatMessage> chatMessageListener = new MessageListener<ChatMessage>() {
		@Override
		public void handleMessage(ChatMessage message) {
			onReceive(message);
		}
	};

	private MessageListener<Message> fileMessageListener = new MessageListener<Message>() {
		@Override
		public void handleMessage(Message message) {
			if (message instanceof FileReceiveMessage) {
				onReceive(message);
			}
		}
	};

	/**
	 * 绑定消息推送服务，连接后接收消息
	 */
	private void bindMessagePushService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				messageService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				messageService = ((MessagePushService.LocalBinder) service).getService();
				messageService.addChatMessageListener(chatMessageListener);
				messageService.addFileMessageListener(fileMessageListener);
				messageService.unBlockChatMessage();
			}
		};
		isServiceBind = getApplicationContext().bindService(new Intent(this, MessagePushService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (isServiceBind) {
			if (messageService != null) {
				messageService.removeChatMessageListener(chatMessageListener);
				messageService.removeFileMessageListener(fileMessageListener);
			}
			getApplicationContext().unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * 后台发送，结果存入数据库并刷新发送状态
	 */
	private class SendMessageTask extends AsyncTask<AbstractChatMessage, Void, AbstractChatMessage> {

		@Override
		protected AbstractChatMessage doInBackground(AbstractChatMessage... messages) {
			AbstractChatMessage message = messages[0];
			MessagePushService service = messageService;
			boolean sent = service != null && service.sendMessage(message) != null;
			message.setStatus(sent ? ChatMessage.STATUS_SEND : ChatMessage.STATUS_UNSEND);
			saveMessage(message);
			return message;
		}

		@Override
		protected void onPostExecute(AbstractChatMessage message) {
			chatListView.getmAdapter().notifyDataSetChanged();
		}
	}
}
