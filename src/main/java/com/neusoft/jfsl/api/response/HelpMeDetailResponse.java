/*
 * Carries a detail record for a response: string fields such as State, Aid, ClientId, Title and
 * Content, several time values, two ints, and lists of ContactMeItem, HelpMePicList and
 * HelpMeVoiceList entries. Each field has a plain getter and setter that store and return the
 * value as is, so list getters hand back the same instance given to the setter.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.api.model.HelpMeVoiceList;
import com.neusoft.jfsl.message.model.ContactMeItem;

import java.util.ArrayList;

public class HelpMeDetailResponse extends HttpApiResponse{


    /**
     * Both int fields start at 0; every other field starts at null until its setter runs.
     */
    private int Mobipub;
    /**
     * ContactCount is stored independently of ContactMeList, so nothing here keeps it equal to
     * that list's size.
     */
    private int ContactCount;
    private String ClientId;

    /**
     * Expire, CreateTime, CurrentTimestamp and DeadLine are plain strings; no parsing or format
     * check happens in this class.
     */
    private String Expire;
    private String State;
    private String Aid;
    private String CreateTime;
    private String CurrentTimestamp;
    private String DeadLine;
    private String Title;
    private String Content;

    /**
     * ContactMeItem comes from the message model package, while the picture and voice list types
     * come from api.model.
     */
    private ArrayList<ContactMeItem> ContactMeList;
    private ArrayList<HelpMePicList> PicList;

    private ArrayList<HelpMeVoiceList> VoiceList ;

    public int getMobipub() {
	return Mobipub;
    }
    public void setMobipub(int mobipub) {
	Mobipub = mobipub;
    }
    public String getState() {
	return State;
    }
    public void setState(String state) {
	State = state;
    }

    public String getExpire() {
	return Expire;
    }
    public void setExpire(String expire) {
	Expire = expire;
    }
    public String getCurrentTimestamp() {
	return CurrentTimestamp;
    }
    public void setCurrentTimestamp(String currentTimestamp) {
	CurrentTimestamp = currentTimestamp;
    }
    public String getAid() {
	return Aid;
    }
    public void setAid(String aid) {
	Aid = aid;
    }
    public String getCreateTime() {
	return CreateTime;
    }
    public void setCreateTime(String createTime) {
	CreateTime = createTime;
    }
    public String getDeadLine() {
	return DeadLine;
    }
    public void setDeadLine(String deadLine) {
	DeadLine = deadLine;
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
    public int getContactCount() {
	return ContactCount;
    }
    public void setContactCount(int contactCount) {
	ContactCount = contactCount;
    }
    public String getClientId() {
	return ClientId;
    }
    public void setClientId(String clientId) {
	ClientId = clientId;
    }
    public ArrayList<ContactMeItem> getContactMeList() {
	return ContactMeList;
    }
    public void setContactMeList(ArrayList<ContactMeItem> contactMeList) {
	ContactMeList = contactMeList;
    }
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
