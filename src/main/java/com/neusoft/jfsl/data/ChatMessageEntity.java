/*
 * Plain record for one chat message, holding its kind, sender, target, content, timing, read and
 * send flags, voice playback data and a few link fields as loose ints and strings with no
 * validation. The int codes line up with the constants in ChatMessageHelper: type takes CHAT or
 * GROUPCHAT, contentType takes CONTENT_TEXT, CONTENT_FILE or CONTENT_VOICE, and isUnRead takes
 * MSG_UNREAD or MSG_READ. Apart from getFkey, every accessor passes its field through unchanged.
 */
package com.neusoft.jfsl.data;

public class ChatMessageEntity {
	/** id **/
	private int id = -1;

	// 消息类型（0：聊天；1：群聊）
	private int type;
	/** 来源 **/
	private int source;
	/** 目标 **/
	private String target;
	/** 内容 **/
	private String content;
	/** 发布时间 **/
	private int issueTime;
	// 内容类型 （0：文字；1：文件；2：语音）
	private int contentType;
	// 未读标志 0：未读 1：已读
	private int isUnRead;
	// 未成功发出标志 0：成功发出 1：未成功发出
	private int isUnSend;
	// 语音消息未读 0：未读 1：已读
	private int isVoiceUnRead;
	// 原视频路径
	private String detailPath;
	// 视频播放时间
	private int playTime;
	// 显示标志
	private int show;

	private int owner;
	/** 单位ID */
	private int districtId;

	private String fkey;

	private String extraInfo;

	private int conversation;

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(final String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(final int playTime) {
		this.playTime = playTime;
	}

	/**
	 * Returns -1 until setId has been called.
	 */
	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(final int source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(final String target) {
		this.target = target;
	}

	public String getContent() {
		return content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public int getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(final int issueTime) {
		this.issueTime = issueTime;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(final int contentType) {
		this.contentType = contentType;
	}

	public int getIsUnRead() {
		return isUnRead;
	}

	public void setIsUnRead(final int isUnRead) {
		this.isUnRead = isUnRead;
	}

	public int getIsUnSend() {
		return isUnSend;
	}

	public void setIsUnSend(final int isUnSend) {
		this.isUnSend = isUnSend;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(final int owner) {
		this.owner = owner;
	}

	public String getDetailPath() {
		return detailPath;
	}

	public void setDetailPath(final String detailPath) {
		this.detailPath = detailPath;
	}

	/**
	 * Substitutes the text "0" when fkey was never set or was set to null, so this getter never
	 * returns null; for example, setFkey(null) followed by getFkey() yields "0".
	 */
	public String getFkey() {
		return fkey == null ? "0" : fkey;
	}

	public void setFkey(final String fkey) {
		this.fkey = fkey;
	}

	/**
	 * Kept separate from isUnRead, so the message read flag and the voice-listened flag are set
	 * and read independently of each other.
	 */
	public int getIsVoiceUnRead() {
		return isVoiceUnRead;
	}

	public int getShow() {
		return show;
	}

	public void setShow(final int show) {
		this.show = show;
	}

	public void setIsVoiceUnRead(final int isVoiceUnRead) {
		this.isVoiceUnRead = isVoiceUnRead;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(final int districtId) {
		this.districtId = districtId;
	}

	public int getConversation() {
		return conversation;
	}

	public void setConversation(final int conversation) {
		this.conversation = conversation;
	}
}
