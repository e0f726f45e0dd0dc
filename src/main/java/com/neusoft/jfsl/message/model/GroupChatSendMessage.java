/*
 * Group chat entry: Gson maps From, Content and Time onto source, content and issueTime, while
 * target and playTime are set only by setters. getMessageType is always GROUP_CHAT, and
 * getPlayTime either returns a preset length or measures content with MediaPlayer.
 */
package com.neusoft.jfsl.message.model;

import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class GroupChatSendMessage extends AbstractChatMessage {
	
	public static final int PACKET_TYPE = 3;
	
	public static final int PACKET_NO = 1;
	@Expose
	@SerializedName("From")
	private int source;
	@Expose
	@SerializedName("Content")
	private String content;
	private String target;
	@Expose
	@SerializedName("Time")
	private int issueTime;
	private int playTime;
	@Override
	public int getMessageType() {
		return ChatMessage.GROUP_CHAT;
	}
	
	@Override
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	@Override
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	@Override
	public int getIssueTime() {
		return issueTime;
	}
	public void setIssueTime(int issueTime) {
		this.issueTime = issueTime;
	}
	@Override
	public int getPlayTime() {
		// A preset nonzero playTime skips measuring; otherwise the source is prepared again on
		// each call.
		if(playTime!=0){
			return playTime;
		} else {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(content);
				mp.prepare();
				int duration = mp.getDuration();
				// Floors the value at one second, so a 300 ms clip reports 1000.
				if(duration<1000){
					duration = 1000;
				}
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
				mp.release();
			}
		}
		 
		// Only reached after a caught exception, so 0 signals that content could not be read as
		// media.
		return 0;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
