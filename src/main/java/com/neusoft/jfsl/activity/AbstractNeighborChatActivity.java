/*
 * Shared base for chat screens. Subclasses supply the layout, the paging of stored messages, how
 * an outgoing text message is built, and which incoming messages belong to this chat. onCreate
 * fills the list from storage and binds MessagePushService; onDestroy removes the listeners and
 * unbinds. Each outgoing text, camera image or voice clip is first saved as unsent and shown as
 * sending. SendMessageTask then sends it off the UI thread and saves its final status under the
 * same row id. A file is sent in two steps. A FileRequestMessage goes out first, and uploadFile
 * waits on fileKeys for the key that fileMessageListener receives. The bytes are then sent in a
 * FileSendMessage.
 */
package com.neusoft.jfsl.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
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
import com.neusoft.jfsl.message.model.FileRequestMessage;
import com.neusoft.jfsl.message.model.FileResponseMessage;
import com.neusoft.jfsl.message.model.FileSendMessage;
import com.neusoft.jfsl.message.model.GroupChatRecvMessage;
import com.neusoft.jfsl.message.model.LocalSysMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Notifier;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.ChatListView;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 私聊和小区群聊界面的共通部分：显示会话记录，通过MessagePushService发送文本、图片(相机)和语音(按住录音)
 * 消息并保存，显示收到的消息，点击图片全屏显示。
 */
public abstract class AbstractNeighborChatActivity extends TitleActivity {

	private static final String TAG = AbstractNeighborChatActivity.class.getSimpleName();

	/** 每次加载的消息条数 */
	protected static final int PAGE_SIZE = 20;

	protected User currentUser;
	protected ChatMessageDataControl chatMsgDataCtrl;
	protected TitleBarView titleBar;
	protected ChatListView chatListView;
	protected EditText inputText;

	private MessagePushService messageService;
	private ServiceConnection serviceConnection;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when this is true.
	 */
	private boolean isServiceBind = false;

	private static final int REQUEST_IMAGE = 1;
	/** 文件请求的应答(FileResponseMessage)中的Fkey，发送文件时等待 */
	private final LinkedBlockingQueue<Long> fileKeys = new LinkedBlockingQueue<Long>();
	/**
	 * Non-null only while a recording is in progress, so stopRecordAndSend ignores a release with
	 * no active recorder.
	 */
	private MediaRecorder recorder;
	private String voicePath;
	private long recordStart;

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
		// -1 asks for the newest page of stored messages.
		chatListView.initView(toMessages(loadMessages(-1)), currentUser.getUserId(), null);
		chatListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				int firstMessageId = chatListView.getCurrentMsgId();
				// Older messages are loaded only when a positive id is shown. stopRefresh runs in
				// either case, so the pull header always closes.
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
				// A resend keeps the message's id, so saveMessage updates the existing row rather
				// than adding another.
				message.setStatus(ChatMessage.STATUS_SENDING);
				chatListView.getmAdapter().notifyDataSetChanged();
				new SendMessageTask().execute((AbstractChatMessage) message);
			}
		});

		chatListView.setOnRecImageClickListener(new ChatListViewAdapter.OnRecImageClickListener() {
			@Override
			public void onRecImageClick(ChatMessage message) {
				showImage(message);
			}
		});

		((Button) findViewById(R.id.chat_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.chat_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AbstractNeighborChatActivity.this, CameraActivity.class), REQUEST_IMAGE);
			}
		});
		// 按住录音，松开发送
		findViewById(R.id.chat_voice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecordAndSend();
				}
				// Returning true consumes ACTION_DOWN, so the later events of the same gesture,
				// including ACTION_UP, also come here.
				return true;
			}
		});

		if (getIntent().getBooleanExtra("fromNotifier", false)) {
			Notifier.getInstance(getApplicationContext()).clearNotifyMessage();
		}
		// messageService stays null until onServiceConnected. A message sent before then ends as
		// unsent, because SendMessageTask checks for a service.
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
		// The text is trimmed first, so input made only of spaces is ignored. Text longer than
		// CHAT_MAX_LENGTH is refused with a toast and left in the box.
		if (content.length() == 0) {
			return;
		}
		if (content.length() > Constants.CHAT_MAX_LENGTH) {
			Util.toastMessage(this, getString(R.string.neighbor_chat_text_limit), Toast.LENGTH_SHORT);
			return;
		}
		// issueTime is in seconds since the epoch.
		AbstractChatMessage message = createSendMessage(content, (int) (System.currentTimeMillis() / 1000));
		// 先按未发送保存，发送成功后更新
		message.setStatus(ChatMessage.STATUS_UNSEND);
		saveMessage(message);
		// saveMessage has already given the message its row id. Sending status is kept in memory
		// only until SendMessageTask saves the result.
		message.setStatus(ChatMessage.STATUS_SENDING);
		inputText.setText("");
		chatListView.addNewMessage(message);
		new SendMessageTask().execute(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机返回的"data"为照片文件路径
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
			String path = data.getStringExtra("data");
			sendFile(path, ChatMessage.CONTENT_IMAGE, 0);
		}
	}

	private void startRecord() {
		File dir = new File(Constants.NEIGHBOR_VO_MSG);
		dir.mkdirs();
		// Each clip gets a new .amr file named by the current milliseconds in NEIGHBOR_VO_MSG.
		voicePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		// Source, format, encoder and output file are set before prepare, the order MediaRecorder
		// needs.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voicePath);
		try {
			recorder.prepare();
			recorder.start();
			recordStart = System.currentTimeMillis();
		} catch (IOException e) {
			Logger.e(TAG, e, e.getMessage());
			// On a prepare failure the recorder is dropped, so releasing the button sends nothing.
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecordAndSend() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			return;
		}
		recorder.release();
		recorder = null;
		// playTime is the hold length in milliseconds; a 3.2 s press gives 3200.
		sendFile(voicePath, ChatMessage.CONTENT_VOICE, (int) (System.currentTimeMillis() - recordStart));
	}

	/**
	 * 发送图片或语音文件：先显示并保存为未发送，后台请求文件Key后发送文件数据
	 */
	private void sendFile(String path, int contentType, int playTime) {
		FileRequestMessage message = createFileMessage(path, contentType, playTime,
				(int) (System.currentTimeMillis() / 1000));
		message.setStatus(ChatMessage.STATUS_UNSEND);
		saveMessage(message);
		message.setStatus(ChatMessage.STATUS_SENDING);
		chatListView.addNewMessage(message);
		new SendMessageTask().execute(message);
	}

	/**
	 * 自己发出的文件消息(语音为"vo"，图片为文件扩展名)，接收方与会话类型同本会话的文本消息
	 */
	private FileRequestMessage createFileMessage(String path, int contentType, int playTime, int issueTime) {
		// createSendMessage is used only to get this conversation's target and message type. The
		// target must be a numeric string for parseInt.
		ChatMessage conversation = createSendMessage(path, issueTime);
		int target = Integer.parseInt(conversation.getTarget());
		FileRequestMessage message = new FileRequestMessage();
		message.setFileLen(new File(path).length());
		// For "/dir/123.jpg" the type is "jpg". For a path with no dot, lastIndexOf gives -1 and
		// the whole path becomes the type.
		message.setType(contentType == ChatMessage.CONTENT_VOICE ? "vo" : path.substring(path.lastIndexOf('.') + 1));
		message.setTO(target);
		message.setTarget(target);
		message.setMessageType(conversation.getMessageType());
		message.setSource(currentUser.getUserId());
		message.setContent(path);
		message.setContentType(contentType);
		message.setPlayTime(playTime);
		message.setIssueTime(issueTime);
		return message;
	}

	/**
	 * 请求文件Key并发送文件数据(后台线程)
	 */
	private boolean uploadFile(MessagePushService service, FileRequestMessage request) {
		// Keys left by an earlier upload whose wait timed out are dropped before the new request.
		fileKeys.clear();
		try {
			if (service.sendMessage(request) == null) {
				return false;
			}
			// Waits up to 10 seconds for the key; with no reply the send counts as failed.
			Long fkey = fileKeys.poll(10, TimeUnit.SECONDS);
			if (fkey == null) {
				return false;
			}
			// The key is set on the request before the final save, so the stored row keeps it.
			request.setFkey(fkey);
			File file = new File(request.getContent());
			// The whole file is read into one array sized by its length and sent as a single
			// FileSendMessage.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return service.sendMessage(new FileSendMessage(fkey, data)) != null;
		} catch (InterruptedException e) {
			return false;
		} catch (IOException e) {
			Logger.e(TAG, e, e.getMessage());
			return false;
		}
	}

	/**
	 * 全屏显示图片：收到的图片先显示缩略图，从聊天服务器取得原图；原图已在本地的直接显示
	 */
	private void showImage(ChatMessage message) {
		Intent intent = new Intent(this, NeighborImageActivity.class);
		if (message instanceof FileReceiveMessage) {
			FileReceiveMessage received = (FileReceiveMessage) message;
			// A received image with a stored full-size path opens that file. Otherwise the
			// thumbnail path and fkey are passed with loadRemote so the full image can be fetched.
			// An image sent by this user opens its local file path.
			if (StringUtils.hasLength(received.getDetail_file_path())) {
				intent.putExtra("detailPath", received.getDetail_file_path());
			} else {
				intent.putExtra("absolutePath", received.getContent());
				intent.putExtra("loadRemote", true);
				intent.putExtra("fkey", received.getFkey());
			}
		} else {
			intent.putExtra("detailPath", message.getContent());
		}
		startActivity(intent);
	}

	/**
	 * 保存(或按ID更新)自己发送的消息，状态存为isUnSend
	 */
	private void saveMessage(ChatMessage message) {
		ChatMessageEntity entity = new ChatMessageEntity();
		// A positive id means the message was saved before, so this save updates that row.
		if (message.getId() > 0) {
			entity.setId(message.getId());
		}
		entity.setType(message.getMessageType());
		entity.setSource(message.getSource());
		entity.setTarget(message.getTarget());
		entity.setContent(message.getContent());
		entity.setContentType(message.getContentType());
		if (message instanceof FileRequestMessage) {
			entity.setFkey(String.valueOf(((FileRequestMessage) message).getFkey()));
		}
		if (message.getContentType() == ChatMessage.CONTENT_VOICE) {
			entity.setPlayTime(message.getPlayTime());
		}
		entity.setIssueTime(message.getIssueTime());
		// Messages saved here are stored as read; the status value goes into isUnSend.
		entity.setIsUnRead(0);
		entity.setIsUnSend(message.getStatus());
		entity.setOwner(currentUser.getUserId());
		ChatMessageEntity saved = chatMsgDataCtrl.saveMessage(entity);
		// If the save returns nothing, the message keeps its old id.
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
			// Local system rows keep only their text; they get no id or content type.
			if (e.getType() == ChatMessage.LOC_MSG) {
				LocalSysMessage local = new LocalSysMessage();
				local.setContent(e.getContent());
				list.add(local);
				continue;
			} else if (e.getContentType() != ChatMessage.CONTENT_TEXT && e.getSource() == currentUser.getUserId()) {
				FileRequestMessage file = createFileMessage(e.getContent(), e.getContentType(), e.getPlayTime(),
						e.getIssueTime());
				// Every non-text row needs a numeric fkey string here, or parseLong throws.
				file.setFkey(Long.parseLong(e.getFkey()));
				file.setStatus(e.getIsUnSend());
				message = file;
			} else if (e.getContentType() != ChatMessage.CONTENT_TEXT) {
				FileReceiveMessage file = new FileReceiveMessage();
				file.setFkey(Long.parseLong(e.getFkey()));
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
		// Messages that are not chat messages, or that belong to another chat, are ignored.
		if (!(message instanceof AbstractChatMessage) || !isOwnConversation((ChatMessage) message)) {
			return;
		}
		final AbstractChatMessage chatMessage = (AbstractChatMessage) message;
		// 界面在前台时收到的消息记为已读，不再通知
		if (isResumed()) {
			chatMessage.setUnRead(false);
		}
		// Called on the network thread, so the list view is changed only on the UI thread.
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
			} else if (message instanceof FileResponseMessage) {
				// Hands the server's file key to the uploadFile call that is waiting on fileKeys.
				fileKeys.add(((FileResponseMessage) message).getFkey());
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
				// Both listeners are registered before unBlockChatMessage is called.
				messageService.addChatMessageListener(chatMessageListener);
				messageService.addFileMessageListener(fileMessageListener);
				messageService.unBlockChatMessage();
			}
		};
		// The service is bound through the application context, so onDestroy must unbind through
		// the same context.
		isServiceBind = getApplicationContext().bindService(new Intent(this, MessagePushService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (isServiceBind) {
			// Listeners are removed only if the service connected; it may never have.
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
			// Reads the field once, because onServiceDisconnected may set it to null while this
			// runs.
			MessagePushService service = messageService;
			boolean sent = service != null && (message instanceof FileRequestMessage
					? uploadFile(service, (FileRequestMessage) message) : service.sendMessage(message) != null);
			// The final status is saved under the row id given at first save, so the stored row
			// moves from unsent to sent or stays unsent.
			message.setStatus(sent ? ChatMessage.STATUS_SEND : ChatMessage.STATUS_UNSEND);
			saveMessage(message);
			return message;
		}

		@Override
		protected void onPostExecute(AbstractChatMessage message) {
			// The message object is already in the list, so a refresh is enough to show its new
			// status.
			chatListView.getmAdapter().notifyDataSetChanged();
		}
	}
}
