/*
 * Chat entry for a received file: it holds the body bytes, its Fkey, a detail file path, the
 * related FileNoticeMessage, and the ChatMessage fields set through setters. getPlayTime uses the
 * stored playTime or, when that is 0, measures content as a media source, so content must name
 * something MediaPlayer can open.
 */
package com.neusoft.jfsl.message.model;

import android.media.MediaPlayer;

import java.io.IOException;

public class FileReceiveMessage extends AbstractChatMessage {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 6;

	private String detail_file_path;

	public String getDetail_file_path() {
		return detail_file_path;
	}

	public void setDetail_file_path(String detail_file_path) {
		this.detail_file_path = detail_file_path;
	}

	private int messageType;
	private int target;
	private long Fkey;
	private String content;
	private byte[] body;
	private int playTime;
	private int source;
	private int issueTime;
	/**
	 * Stored by reference, so later changes to that notice object show through here.
	 */
	private FileNoticeMessage noticeMessage;

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public int getSource() {
		return source;
	}

	@Override
	public String getTarget() {
		return String.valueOf(target);
	}

	@Override
	public int getIssueTime() {
		return issueTime;
	}

	public FileNoticeMessage getNoticeMessage() {
		return noticeMessage;
	}

	public void setNoticeMessage(FileNoticeMessage noticeMessage) {
		this.noticeMessage = noticeMessage;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public void setIssueTime(int issueTime) {
		this.issueTime = issueTime;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@Override
	public int getPlayTime() {
		// A nonzero playTime is returned at once; otherwise the duration is measured again on
		// every call, since the result is never stored back.
		if (playTime != 0) {
			return playTime;
		} else {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(content);
				mp.prepare();
				int duration = mp.getDuration();
				// Clamps short clips to one second: 400 ms reports 1000, while 3500 ms reports
				// 3500.
				if (duration < 1000)
					duration = 1000;
				return duration;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on both the success and the failure path, so the player is released before
				// the value leaves the method.
				mp.release();
			}
		}

		return 0;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
