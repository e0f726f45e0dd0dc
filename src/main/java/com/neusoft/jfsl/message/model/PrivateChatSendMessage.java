/*
 * One-to-one chat entry: Gson maps From, Content and To onto source, content and target, while
 * issueTime and playTime are plain state. getTarget renders the int recipient as text, and
 * getPlayTime either returns a preset length or opens content with MediaPlayer to measure it.
 */
package com.neusoft.jfsl.message.model;

import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class PrivateChatSendMessage extends AbstractChatMessage {

    public static final int PACKET_TYPE = 2;

    public static final int PACKET_NO = 1;
    @Expose
    @SerializedName("From")
    private int source;
    @Expose
    @SerializedName("Content")
    private String content;
    @Expose
    @SerializedName("To")
    private int target;
    private int issueTime;

    private int playTime;
    @Override
    public int getMessageType() {
        return ChatMessage.PRIVATE_CHAT;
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
        return String.valueOf(target);
    }

    public void setTarget(int target) {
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
        // Measures only when playTime is 0, and measures again on every such call, since the
        // result is not kept.
        if(playTime!=0){
			return playTime;
		} else {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(content);
				mp.prepare();
				int duration = mp.getDuration();
				// A 600 ms recording reports 1000; anything of at least 1000 ms is returned
				// unchanged.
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
				// Releases the player whether prepare succeeded or threw.
				mp.release();
			}
		}
		 
		// Reached only when one of the caught exceptions cut the measurement short.
		return 0;
    }


	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
