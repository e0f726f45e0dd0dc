/*
 * Holds one entry of the help list as parsed data: poster id, nickname, phone and avatar, title
 * and content, thumbnail and enlarged picture URLs with an aspect ratio, state and expiry codes,
 * counts, and lists of pictures and voice clips. Every accessor reads or writes its field directly
 * with no validation. The documented ranges, such as State 0 or 1 and Expire from a fixed set of
 * values, therefore hold only if whoever fills the object keeps them. The aspect ratio, contact
 * count and creation time are kept as strings, and callers must parse them.
 */
package com.neusoft.jfsl.api.model;

import java.util.ArrayList;

/**
 * 帮帮列表中的一条信息
 *
 */
public class HelpMeListItem {

	/**
	 * 缩略图的URL （尺寸为160×160）
	 */
	private String ThumbnailUrl;
	
	/**
	 * 无用
	 */
	private String Aid;	
	
	/**
	 * 0可用，1禁用
	 */
    private int State;	
	
    /**
     * 有效期(0, 1, 3, 7, 15, 30)
     */
	private int Expire;	
	
	/**
	 * 标题
	 */
	private String Title;	
	
	/**
	 * 内容
	 */
	private String Content;	
	
	/**
	 * 放大图的URL（尺寸为640×360）
	 */
	private String PicUrl;	
	
	/**
	 * 原图的宽高比例（宽÷高的值），只有一张图时需要
	 */
	private String PicWdivideH;	
	
	/**
	 * 聊天数量（邻小二联系人数量+楼主）
	 */
	private String ContactCount;
	
	/**
	 * 邻帮助百科添加的时间（格式为 ：yyyy-MM-dd HH24:mi:ss）
	 */
	private String CreateTime;	
	
	
	/**
	 * 用户ID
	 */
	private String ClientId;	
	/**
	 * 昵称
	 */
	private String NickName;	
	/**
	 * 电话
	 */
	private String Phone;	
	/**
	 * 头像小图的URL
	 */
	private String FigureUrl;
	/**
	 * 手机发布方式(0表示后台默认图，1表示客户端选择照片)
	 */
	private String Mobipub;
	
	/**
	 * 评论数据量
	 */
	private int ReviewCount;
	
	/**
	 * Picture entries, null until set. The field is typed as ArrayList, so callers must supply an
	 * ArrayList rather than any List.
	 */
	private ArrayList<HelpMePicList> PicList;
	
	/**
	 * Voice entries, also null until set and typed as ArrayList.
	 */
	private ArrayList<HelpMeVoiceList> VoiceList;

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}
	public String getAid() {
		return Aid;
	}
	public void setAid(String aid) {
		Aid = aid;
	}
	public int getState() {
		return State;
	}
	/**
	 * Accepts any int; nothing here limits it to the 0 or 1 values noted on the field.
	 */
	public void setState(int state) {
		State = state;
	}
	public int getExpire() {
		return Expire;
	}
	public void setExpire(int expire) {
		Expire = expire;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	/**
	 * Returned as text, so a caller needing the number must parse it; a 300 by 200 original would
	 * parse to 1.5.
	 */
	public String getPicWdivideH() {
		return PicWdivideH;
	}
	public void setPicWdivideH(String picWdivideH) {
		PicWdivideH = picWdivideH;
	}
	/**
	 * Unlike ReviewCount this count is a String, so it must be parsed before any arithmetic.
	 */
	public String getContactCount() {
		return ContactCount;
	}
	public void setContactCount(String contactCount) {
		ContactCount = contactCount;
	}
	/**
	 * Stored as unparsed text in the format noted on the field.
	 */
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getClientId() {
		return ClientId;
	}
	public void setClientId(String clientId) {
		ClientId = clientId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getFigureUrl() {
		return FigureUrl;
	}
	public void setFigureUrl(String figureUrl) {
		FigureUrl = figureUrl;
	}
	public String getMobipub() {
		return Mobipub;
	}
	public void setMobipub(String mobipub) {
		Mobipub = mobipub;
	}
	public int getReviewCount() {
		return ReviewCount;
	}
	public void setReviewCount(int reviewCount) {
		ReviewCount = reviewCount;
	}
	/**
	 * Returns the stored list itself, so changes made through it alter this item.
	 */
	public ArrayList<HelpMePicList> getPicList() {
		return PicList;
	}
	public void setPicList(ArrayList<HelpMePicList> picList) {
		PicList = picList;
	}
	public ArrayList<HelpMeVoiceList> getVoiceList() {
		return VoiceList;
	}
	public void setVoiceList(ArrayList<HelpMeVoiceList> voiceList) {
		VoiceList = voiceList;
	}

}
