/*
 * Incoming one-to-one chat text: Gson maps From, Content and Time onto source, content and
 * issueTime, while target is an int set through setTarget. getMessageType is always PRIVATE_CHAT
 * and getPlayTime always 0.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivateChatRecvMessage extends AbstractChatMessage {

    public static final int PACKET_TYPE = 2;

    public static final int PACKET_NO = 2;
    @Expose
    @SerializedName("From")
    private int source;
    private int target;
    @Expose
    @SerializedName("Content")
    private String content;
    @Expose
    @SerializedName("Time")
    private int issueTime;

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
    public int getPlayTime() {
        // No media is measured here, unlike in PrivateChatSendMessage.
        return 0;
    }

    @Override
    public String getTarget() {
        // Turns the int into text for the ChatMessage contract: target 1024 becomes "1024", and an
        // unset target reads "0".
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
}
