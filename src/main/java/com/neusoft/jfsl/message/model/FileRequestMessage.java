/*
 * File request entry: Gson writes FileLen, Type and TO under those JSON keys, while Fkey,
 * playTime, content, source, issueTime, target, messageType and the detail path are plain state
 * for the ChatMessage view. getTarget reads target, not the serialized TO, and the two are set by
 * separate setters.
 */
package com.neusoft.jfsl.message.model;

import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class FileRequestMessage extends AbstractChatMessage {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 1;
	@Expose
	@SerializedName("FileLen")
	private long FileLen;

	@Expose
	@SerializedName("Type")
	private String Type;
	private long Fkey;
	private int playTime;
	@Expose
	@SerializedName("TO")
	private int TO;
	private String content;
	private int source;
	private int issueTime;
	private int target;
	private int messageType;
	private String detail_file_path;

	public String getDetail_file_path() {
		return detail_file_path;
	}

	public void setDetail_file_path(String detail_file_path) {
		this.detail_file_path = detail_file_path;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setIssueTime(int issueTime) {
		this.issueTime = issueTime;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public long getFileLen() {
		return FileLen;
	}

	public void setFileLen(long fileLen) {
		FileLen = fileLen;
	}

	public int getTO() {
		return TO;
	}

	public void setTO(int tO) {
		TO = tO;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public String getTarget() {
		return String.valueOf(target);
	}

	@Override
	public int getIssueTime() {
		return issueTime;
	}

	@Override
	public int getSource() {
		return source;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getPlayTime() {
		// Returns the stored playTime when it is nonzero; otherwise it opens content with
		// MediaPlayer and measures it on each call, without caching the result.
		if (playTime != 0) {
			return playTime;
		} else {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(content);
				mp.prepare();
				int duration = mp.getDuration();
				// Anything under one second, a negative value included, becomes 1000: a 250 ms
				// note reports 1000.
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
				// Releases the player on every path, including after the early return of the
				// duration.
				mp.release();
			}
		}

		// Reached only after one of the four caught exceptions, so 0 marks a source that could not
		// be opened or prepared.
		return 0;
	}

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}
}
