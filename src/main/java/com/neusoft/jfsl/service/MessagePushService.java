/*
 * Android service that owns one NettyMessageClient and three handlers, for chat, notices and
 * files. onCreate registers each message class by packet type and number, builds the handlers and
 * adds them to the client. It then schedules a 30-second heartbeat and starts connecting in the
 * background with the current user's token. The running flag controls whether heartbeats are sent
 * and whether onStartCommand reconnects: shutdown clears it, while restart and startClient set it.
 * Activities bind through LocalBinder to add listeners and to send messages, and sending blocks.
 */
package com.neusoft.jfsl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.message.MessageConvertUtils;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.NettyMessageClient;
import com.neusoft.jfsl.message.SendMessageException;
import com.neusoft.jfsl.message.handler.ChatMessageHandler;
import com.neusoft.jfsl.message.handler.FileMessageHandler;
import com.neusoft.jfsl.message.handler.NoticeMessageHandler;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.ConnectRequestMessage;
import com.neusoft.jfsl.message.model.ConnectResponseMessage;
import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.DownLoadRequestMessage;
import com.neusoft.jfsl.message.model.FileNoticeMessage;
import com.neusoft.jfsl.message.model.FileNoticeResponseMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.FileRequestMessage;
import com.neusoft.jfsl.message.model.FileResponseMessage;
import com.neusoft.jfsl.message.model.FileSendMessage;
import com.neusoft.jfsl.message.model.GroupChatRecvMessage;
import com.neusoft.jfsl.message.model.GroupChatSendMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.message.model.NoticeMessage;
import com.neusoft.jfsl.message.model.PrivateChatRecvMessage;
import com.neusoft.jfsl.message.model.PrivateChatSendMessage;
import com.neusoft.jfsl.message.model.SystemNoticeMessage;
import com.neusoft.jfsl.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息推送服务：创建消息客户端和消息处理器，用当前用户的Token连接聊天服务器，
 * 把收到的消息交给侦听者，并发送消息。
 */
public class MessagePushService extends Service {

	private static final String TAG = MessagePushService.class.getSimpleName();

	/** 心跳间隔(毫秒) */
	private static final long HEART_BEAT_PERIOD = 30 * 1000;

	/**
	 * Returned by onBind for every bind. getService hands out this service instance directly,
	 * which works only for clients in the same process.
	 */
	private final IBinder binder = new LocalBinder();

	private NettyMessageClient client;
	private ChatMessageHandler chatHandler;
	private NoticeMessageHandler noticeHandler;
	private FileMessageHandler fileHandler;
	private Timer heartBeatTimer;

	/** shutdown后为false，不再发送心跳，直到restart或再次startService */
	private volatile boolean running = false;

	public class LocalBinder extends Binder {
		public MessagePushService getService() {
			return MessagePushService.this;
		}
	}

	/**
	 * 收到的聊天消息不带接收方，保存前补上：私聊为自己，群聊为当前小区。
	 */
	private MessageListener<ChatMessage> targetListener = new MessageListener<ChatMessage>() {
		@Override
		public void handleMessage(ChatMessage message) {
			User user = JfslApplication.getInstance().getCurrentUser();
			if (message instanceof PrivateChatRecvMessage) {
				((PrivateChatRecvMessage) message).setTarget(user.getUserId());
			} else if (message instanceof GroupChatRecvMessage) {
				((GroupChatRecvMessage) message).setTarget(user.getDistrictId());
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so every message class is registered with MessageConvertUtils before
		// startClient opens a connection.
		registerMessages();

		// 处理器使用Application，Notifier等会将其转换为JfslApplication
		Context context = getApplicationContext();
		chatHandler = new ChatMessageHandler(context);
		noticeHandler = new NoticeMessageHandler(context);
		fileHandler = new FileMessageHandler(context);
		// Added in onCreate, before any activity can bind and add its own listeners.
		chatHandler.addListener(targetListener);

		// 后加入的先处理：文件消息也是ChatMessage，所以文件处理器排在聊天处理器之前
		client = new NettyMessageClient();
		client.addMessageHandler(chatHandler);
		client.addMessageHandler(noticeHandler);
		client.addMessageHandler(fileHandler);

		// The first heartbeat fires 30 s after creation and then every 30 s. The timer keeps
		// running while disconnected, but the task sends only when running is true.
		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (running) {
					client.sendHeatBeatMessage();
				}
			}
		}, HEART_BEAT_PERIOD, HEART_BEAT_PERIOD);

		// Starts connecting right away. Because running is now true, the onStartCommand that
		// follows a startService does not start a second connection.
		startClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reconnects only after shutdown has cleared running; further startService calls while
		// running do nothing more.
		if (!running) {
			startClient();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Heartbeats stop first so none is sent during shutdown. shutdown runs on a new thread so
		// that onDestroy, on the main thread, does not wait for it.
		heartBeatTimer.cancel();
		new Thread(new Runnable() {
			@Override
			public void run() {
				shutdown();
			}
		}).start();
		super.onDestroy();
	}

	/**
	 * 注册消息的type、no与类
	 */
	private void registerMessages() {
		MessageConvertUtils.register(ConnectRequestMessage.PACKET_TYPE, ConnectRequestMessage.PACKET_NO, ConnectRequestMessage.class);
		MessageConvertUtils.register(ConnectResponseMessage.PACKET_TYPE, ConnectResponseMessage.PACKET_NO, ConnectResponseMessage.class);
		MessageConvertUtils.register(PrivateChatSendMessage.PACKET_TYPE, PrivateChatSendMessage.PACKET_NO, PrivateChatSendMessage.class);
		MessageConvertUtils.register(PrivateChatRecvMessage.PACKET_TYPE, PrivateChatRecvMessage.PACKET_NO, PrivateChatRecvMessage.class);
		MessageConvertUtils.register(GroupChatSendMessage.PACKET_TYPE, GroupChatSendMessage.PACKET_NO, GroupChatSendMessage.class);
		MessageConvertUtils.register(GroupChatRecvMessage.PACKET_TYPE, GroupChatRecvMessage.PACKET_NO, GroupChatRecvMessage.class);
		MessageConvertUtils.register(FileRequestMessage.PACKET_TYPE, FileRequestMessage.PACKET_NO, FileRequestMessage.class);
		MessageConvertUtils.register(FileResponseMessage.PACKET_TYPE, FileResponseMessage.PACKET_NO, FileResponseMessage.class);
		MessageConvertUtils.register(FileSendMessage.PACKET_TYPE, FileSendMessage.PACKET_NO, FileSendMessage.class);
		MessageConvertUtils.register(FileNoticeMessage.PACKET_TYPE, FileNoticeMessage.PACKET_NO, FileNoticeMessage.class);
		MessageConvertUtils.register(FileNoticeResponseMessage.PACKET_TYPE, FileNoticeResponseMessage.PACKET_NO, FileNoticeResponseMessage.class);
		MessageConvertUtils.register(FileReceiveMessage.PACKET_TYPE, FileReceiveMessage.PACKET_NO, FileReceiveMessage.class);
		MessageConvertUtils.register(DownLoadRequestMessage.PACKET_TYPE, DownLoadRequestMessage.PACKET_NO, DownLoadRequestMessage.class);
		MessageConvertUtils.register(DownLoadMessage.PACKET_TYPE, DownLoadMessage.PACKET_NO, DownLoadMessage.class);
		MessageConvertUtils.register(SystemNoticeMessage.PACKET_TYPE, SystemNoticeMessage.PACKET_NO, SystemNoticeMessage.class);
	}

	/**
	 * 在后台线程中连接(startup会等待连接3秒)
	 */
	private void startClient() {
		// Set before the thread starts, so running stays true even when no token is found and no
		// connection is attempted; in that case onStartCommand will not retry.
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = getToken();
				if (token != null) {
					// Skipped without a token, so a logged-out user gets no connection here until
					// restart is called.
					client.startup(token);
				}
			}
		}).start();
	}

	private String getToken() {
		User user = JfslApplication.getInstance().getCurrentUser();
		// Null when no user is logged in, which keeps startClient from connecting.
		return user == null ? null : user.getToken();
	}

	/**
	 * The handlers are created in onCreate, so this method and the other listener methods below
	 * need the service to exist, which binding guarantees.
	 */
	public void addNoticeMessageListener(MessageListener<NoticeMessage> listener) {
		noticeHandler.addListener(listener);
	}

	public void removeNoticeMessageListener(MessageListener<NoticeMessage> listener) {
		noticeHandler.removeListener(listener);
	}

	public void addFileMessageListener(MessageListener<Message> listener) {
		fileHandler.addListener(listener);
	}

	public void removeFileMessageListener(MessageListener<Message> listener) {
		fileHandler.removeListener(listener);
	}

	/**
	 * 聊天消息侦听者，在消息保存之前于网络线程上调用
	 */
	public void addChatMessageListener(MessageListener<ChatMessage> listener) {
		chatHandler.addListener(listener);
	}

	public void removeChatMessageListener(MessageListener<ChatMessage> listener) {
		chatHandler.removeListener(listener);
	}

	public void unBlockChatMessage() {
		chatHandler.unblock();
	}

	/**
	 * 发送消息(会阻塞，须在后台线程调用)
	 * 
	 * @return 发送成功时为该消息，失败时为null
	 */
	public Message sendMessage(Message message) {
		// Only SendMessageException is caught and logged, and the null return is the caller's only
		// sign of that failure; other exceptions propagate.
		try {
			client.sendMessage(message);
			return message;
		} catch (SendMessageException e) {
			Logger.e(TAG, e, e.getMessage());
			return null;
		}
	}

	/**
	 * 设置聊天服务器地址(连接时使用JfslApplication中保存的地址)
	 */
	public void resetNettyInfo(String ip, int port) {
		// Forwards the address to client.reset and leaves running unchanged.
		client.reset(ip, port);
	}

	public void restart() {
		// Sets running first so heartbeats resume. Unlike startClient, it passes the token on even
		// when getToken returns null, and it runs on the caller's thread.
		running = true;
		client.restart(getToken());
	}

	public void shutdown() {
		// Cleared before the client shuts down so the heartbeat task stops sending while the
		// connection closes.
		running = false;
		client.shutdown();
	}
}
