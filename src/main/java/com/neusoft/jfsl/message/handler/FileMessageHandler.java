/*
 * Reassembles files sent in chunks and turns them into chat records. A FileNoticeMessage, kept in
 * map under its key, announces a file. FileReceiveMessage chunks collect in queue until their
 * total for that key reaches the notice's slen; then they are written to one file, the completing
 * chunk is filled in as a chat message, listeners are notified and a chat row is saved.
 * DownLoadMessage chunks collect in fqueue against flen in the same way, taking the size from the
 * offline-file table when no notice is kept, and are written to a separate detail file.
 */
package com.neusoft.jfsl.message.handler;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.ChatMessageHelper;
import com.neusoft.jfsl.data.FileOfflineMessage;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.datacontrol.FileOfflineMessageControl;
import com.neusoft.jfsl.message.AbstractMessageHandler;
import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.FileNoticeMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.FileResponseMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Notifier;
import com.neusoft.jfsl.utils.UserInfoManager;
import com.neusoft.jfsl.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class FileMessageHandler extends AbstractMessageHandler<Message> {

	private Context context;
	private ChatMessageDataControl chatMsgDataCtrl;
	/**
	 * Chunks of received files, in arrival order; chunks for several keys can be mixed here.
	 */
	private LinkedBlockingQueue<FileReceiveMessage> queue =
			new LinkedBlockingQueue<FileReceiveMessage>();
	
	/**
	 * Notices keyed by the file key as a decimal string; only the first notice for a key is kept.
	 */
	private ConcurrentHashMap<String,FileNoticeMessage> map= 
			new ConcurrentHashMap<String,FileNoticeMessage>();
	
    private LinkedBlockingQueue<DownLoadMessage> fqueue =
			new LinkedBlockingQueue<DownLoadMessage>();
    
    private JfslApplication app ;
    /**
     * Read once in the constructor, so notices and received files are checked against the user who
     * was current then.
     */
    private User currentUser;
    public FileMessageHandler(Context context) {
		this.context = context;
		chatMsgDataCtrl = new ChatMessageDataControl(this.context);
		this.app = JfslApplication.getInstance();
		this.currentUser = app.getCurrentUser();
	}
	
	@Override
	public void handleMessage(Message message) {
		if (message instanceof FileResponseMessage) {
			handleResponse(message);
		} else if(message instanceof FileNoticeMessage) {
			handleFileNotice(message);
		} else if(message instanceof FileReceiveMessage) {
			handleFileReceive(message);
		} else if(message instanceof DownLoadMessage) {
			handleDownMessage(message);
		} else {
			skip(message);
		}
	}
	
	private void handleDownMessage(Message message) {
		DownLoadMessage dlm = (DownLoadMessage)message;
		// The chunk is queued before summing, so it counts towards the total.
		this.fqueue.add(dlm);
		long fkey = dlm.getFkey();
		// Chunks of several files can interleave, so only this file's chunks are counted and
		// written.
		long file_flen = 0;
		for (DownLoadMessage queued : fqueue) {
			if (queued.getFkey() == fkey) {
				file_flen += queued.getBody().length;
			}
		}
		FileNoticeMessage fnMessage = this.map.get(String.valueOf(fkey));
		if(fnMessage == null) {
			// Without a kept notice, the size comes from the offline-file row that saveFileMessage
			// stores for images.
			fnMessage = getLengthFromDB(fkey);
		}
		
		
		int fileLength = fnMessage.getFlen();
		
		// Example: with flen 10000, chunks of 4096, 4096 and 2048 stay queued after the first two
		// and are written after the third.
		if(file_flen >= fileLength) {
			String filePath  = Util.createFilePath(fnMessage.getType(),fnMessage.getFileType(),
					fkey, "_detail", true);
			File file = new File(filePath);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				try {
				// Chunks are written in queue order, which is arrival order, and removed as they
				// go, leaving other files' chunks queued.
				for (Iterator<DownLoadMessage> it = fqueue.iterator(); it.hasNext();) {
					DownLoadMessage frm_t = it.next();
					if (frm_t.getFkey() == fkey) {
						os.write(frm_t.getBody());
						it.remove();
					}
				}
				} finally {
					os.close();
				}
				
				// Only the chunk that completed the file carries the path to listeners.
				dlm.setFileDetailPath(filePath);
				notifyListener(dlm);
				
								
			} catch (IOException e) {
				// On a write failure this file's chunks are discarded, so the file cannot be
				// rebuilt from them later.
				for (Iterator<DownLoadMessage> it = fqueue.iterator(); it.hasNext();) {
					if (it.next().getFkey() == fkey) {
						it.remove();
					}
				}
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Builds a notice holding only flen, file type and type from the stored row; the size is
	 * narrowed to int.
	 */
	private FileNoticeMessage getLengthFromDB(long fkey) {
		FileOfflineMessageControl control = new FileOfflineMessageControl(context);
		FileOfflineMessage item = control.getFileOfflineMessage(fkey);
		FileNoticeMessage fnm = new FileNoticeMessage();
		fnm.setFlen((int)item.getFileSize());
		fnm.setFileType(item.getFileType());
		fnm.setType(item.getType());
		return fnm;
	}

	private void handleFileReceive(Message message) {
		FileReceiveMessage frm = (FileReceiveMessage)message;
		this.queue.add(frm);
		long fkey = frm.getFkey();
		// As in handleDownMessage, only this file's chunks are counted and written.
		long length = 0;
		for (FileReceiveMessage queued : queue) {
			if (queued.getFkey() == fkey) {
				length += queued.getBody().length;
			}
		}
		FileNoticeMessage fnMessage = this.map.get(String.valueOf(fkey));
		// A chunk with no kept notice cannot be sized or placed, so it is dropped.
		if (fnMessage == null) {
			this.queue.remove(frm);
			return;
		}
		// Received files are measured against slen, and downloads against flen.
		int fileLength = fnMessage.getSlen();
		
		if(length >= fileLength) {
			String fileType = fnMessage.getFileType();
			String filePath = Util.createFilePath(fnMessage.getType(),fileType,frm.getFkey(),"",true);
			File file = new File(filePath);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				try {
				for (Iterator<FileReceiveMessage> it = queue.iterator(); it.hasNext();) {
					FileReceiveMessage frm_t = it.next();
					if (frm_t.getFkey() == fkey) {
						os.write(frm_t.getBody());
						it.remove();
					}
				}
				
				
				// This must run before saving, because it sets fnMessage's message type, which
				// saveFileNoticeMessage reads when deciding whether to broadcast.
				prepareReceiveMessage(frm,fnMessage,filePath);
				notifyListener(frm);
				
				fnMessage.setUnRead(frm.isUnRead());
				saveFileNoticeMessage(fnMessage,filePath);
				} finally {
					os.close();
				}
				
				
			} catch (IOException e) {
				for (Iterator<FileReceiveMessage> it = queue.iterator(); it.hasNext();) {
					if (it.next().getFkey() == fkey) {
						it.remove();
					}
				}
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	/**
	 * 将fileReceiveMessage转换成文字等形式信息.
	 * @param frm
	 * @param fnMessage
	 */
	private void prepareReceiveMessage(FileReceiveMessage frm,FileNoticeMessage fnMessage,String filePath) {
		// 设置发送方
		frm.setSource(Integer.parseInt(fnMessage.getFrom()));
		// 设置接受点和接受类型。
		if(fnMessage.getType() == 1) {
			// Type 1 is a one-to-one chat aimed at the current user (message type 0); type 2 is a
			// group chat aimed at the user's district id (message type 1).
			frm.setTarget(currentUser.getUserId());
			frm.setMessageType(0);
			fnMessage.setMessageType(0);
		} else if(fnMessage.getType() == 2) {
			frm.setTarget(Integer.parseInt(currentUser.getDistrictId()));
			frm.setMessageType(1);
			fnMessage.setMessageType(1);
		}
		
		// 设置发送的类型
		if("vo".equals(fnMessage.getFileType()))	{
			// Voice sets the content type on frm only; jpg and png set it on both messages; other
			// file types leave it unchanged.
			frm.setContentType( 2);
			
			
		} else if("jpg".equals(fnMessage.getFileType()) || "png".equals(fnMessage.getFileType()) ) {
			frm.setContentType(1);
			fnMessage.setContentType(1);
		}
		
		// 设置发送日期
		frm.setIssueTime((int)(new Date().getTime()/1000));
		
		// The message content becomes the local file path instead of text.
		frm.setContent(filePath);
		
	}
	
	private void handleFileNotice(Message message) {
		FileNoticeMessage fnm = (FileNoticeMessage)message;
		// 去除本用户发送给自己的广播
		if(!fnm.getFrom().equals(String.valueOf(currentUser.getUserId()))) {
			// Listeners hear every notice from others, including ones whose key is 0 or is already
			// kept.
			notifyListener(message);
			// 保存至广播队列中
			if(fnm.getFkey() != 0 && !this.map.containsKey(String.valueOf(fnm.getFkey()))) {
				this.map.put(String.valueOf(fnm.getFkey()), fnm);
			}
		}
	}
	
	private void handleResponse(Message message) {
		notifyListener(message);
	}
	
	/** 
	 * 保存FileOfflineMessage消息到数据库，下载大图时使用。
	 * @param message 要保存的文件消息 
	 */
	private void saveFileMessage(FileNoticeMessage message) {
		// Records the image as not yet downloaded (isDownload 0) with its full size, for
		// getLengthFromDB to read later.
		FileOfflineMessageControl fomc = new FileOfflineMessageControl(context);
		FileOfflineMessage fom = new FileOfflineMessage();
		fom.setFkey(message.getFkey());
		fom.setFileSize(message.getFlen());
		fom.setIsDownload(0);
		fom.setFileType(message.getFileType());
		fom.setType(message.getType());
		fom.setSource(Integer.parseInt(message.getFrom()));
		
		fomc.insertMessage(fom);
	}
	
	/** 
	 * 保存聊天文件信息至数据库
	 * @param message 要保存的聊天记录 
	 * @param filePath 文件路径
	 */
	protected void saveFileNoticeMessage(FileNoticeMessage message,String filePath) {
		User currentUser = ((JfslApplication)context).getCurrentUser();
		// Files that the current user sent are only logged.
		if (currentUser.getUserId() != Integer.parseInt(message.getFrom())) {
			ChatMessageEntity entity = new ChatMessageEntity();
			entity.setSource(Integer.parseInt(message.getFrom()));
			if(message.getType() == 1) {
				entity.setTarget(String.valueOf(currentUser.getUserId()));
				entity.setType(ChatMessageHelper.CHAT);
			} else if(message.getType() == 2)   {
				entity.setTarget(currentUser.getDistrictId());
				entity.setType(ChatMessageHelper.GROUPCHAT);
			}
			entity.setFkey(String.valueOf(message.getFkey()));
			entity.setOwner(currentUser.getUserId());
			entity.setContent(filePath);
			if("vo".equals(message.getFileType()))	{
				entity.setContentType(ChatMessageHelper.CONTENT_VOICE);
				entity.setPlayTime(getPlayTime(filePath));
			} else if("jpg".equals(message.getFileType()) ||
					 "png".equals(message.getFileType())) {
				entity.setContentType(ChatMessageHelper.CONTENT_FILE);
			}
			// 设置发送日期
			entity.setIssueTime((int)(new Date().getTime()/1000));
			entity.setIsUnRead(message.isUnRead()?1:0);
			entity.setIsUnSend(0);
			
			chatMsgDataCtrl.saveMessage(entity);
			JfslApplication app = JfslApplication.getInstance();
			
			// The broadcast goes out for every group message, but for a private message only when
			// a conversation list exists that lacks this message's target.
			if((message.getMessageType() == 0 && app.getConversationList() !=null &&!app.getConversationList().contains(message.getTarget())) ||
					message.getMessageType() == 1) {
				Intent intent = new Intent();
				intent.setAction("broad_message_send");
				context.sendBroadcast(intent);	
			}
			
			
			Logger.d(FileMessageHandler.class.getName(), "isUnRead" + message.isUnRead());
			
			// 消息到来是否要发出通知
			if (message.isUnRead()) {
				//在通知栏显示新消息通知
				Notifier.getInstance(context).sendNotifyMessage(message);
			}
			
			// Images are also registered as offline files, so a later full-size download can be
			// sized.
			if("jpg".equals(message.getFileType()) ||
					 "png".equals(message.getFileType())) {
				saveFileMessage(message);
			}
			
			// 如果消息来源的用户信息不存在本地数据库的用户存储表中，则向服务器发送查询服务。
			UserInfoManager.getInstance().checkUserInfo(context, Integer.parseInt(message.getFrom()));
			
			
		} else {
			Logger.d(FileMessageHandler.class.getName(), "The message is from myself, not save.("+message.getContent()+")");
		}
	}
	
	
	/**
	 * 获取音频文件播放时间
	 * @param content
	 * @return
	 */
	private int getPlayTime(String content) {
		int duration = 0;
		// Returns the duration in milliseconds, or 0 if the file cannot be prepared; the player is
		// released in every case.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(content);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mediaPlayer.release();
			
		}
		return duration;
	}

}
