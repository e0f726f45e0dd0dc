/*
 * Builds the parameters for posting or editing a help request: the text fields go into the map as
 * given, while the picture and voice lists are turned into JSON text with Gson. The setters keep
 * the caller's list objects, so changes made to those lists before GetParameters runs are what get
 * sent.
 */
package com.neusoft.jfsl.api.request;

import com.google.gson.Gson;
import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.model.DeliverPicList;
import com.neusoft.jfsl.api.model.DeliverVoiceList;
import com.neusoft.jfsl.api.response.ServiceHelpDeliverResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布或修改求助；图片和语音以JSON数组发送，未设置时不发送
 */
public class ServiceHelpDeliverRequest implements HttpApiRequest<ServiceHelpDeliverResponse> {
	private String token;
	private String aid;
	private String title;
	private String content;
	private String interval;
	private String mobipub;
	private ArrayList<DeliverPicList> pics;
	private ArrayList<DeliverVoiceList> voics;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setMobipub(String mobipub) {
		this.mobipub = mobipub;
	}

	public void setPics(ArrayList<DeliverPicList> pics) {
		this.pics = pics;
	}

	public void setVoics(ArrayList<DeliverVoiceList> voics) {
		this.voics = voics;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERVICE_HELP_DELIVER;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("aid", aid);
		map.put("title", title);
		map.put("content", content);
		map.put("interval", interval);
		map.put("mobipub", mobipub);
		// Only a null list is left out; an empty list is still sent, as the JSON text [].
		if (pics != null) {
			// A new Gson instance is made for each list on each call, and the JSON follows the
			// fields of DeliverPicList and DeliverVoiceList.
			map.put("pics", new Gson().toJson(pics));
		}
		if (voics != null) {
			map.put("voics", new Gson().toJson(voics));
		}
		return map;
	}

	@Override
	public Class<ServiceHelpDeliverResponse> getResponseClass() {
		return ServiceHelpDeliverResponse.class;
	}
}
