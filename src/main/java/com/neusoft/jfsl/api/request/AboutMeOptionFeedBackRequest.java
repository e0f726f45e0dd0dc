/*
 * Collects four string values through setters and, when GetParameters is called, copies them into
 * a fresh map under the keys token, content, mail and remark, for the endpoint path that
 * GetApiPath returns.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AboutMeOptionFeedBackResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈信息
 */
public class AboutMeOptionFeedBackRequest implements HttpApiRequest<AboutMeOptionFeedBackResponse> {
	private String token;
	private String content;
	private String mail;
	private String remark;

	public void setToken(String token) {
		this.token = token;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ABOUTME_SUGGEST;
	}

	@Override
	public Map<String, String> GetParameters() {
		// A new HashMap is built on each call, so later setter calls do not change maps already
		// returned. Any field left unset goes in as a null value under its key.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("content", content);
		map.put("mail", mail);
		map.put("remark", remark);
		return map;
	}

	@Override
	public Class<AboutMeOptionFeedBackResponse> getResponseClass() {
		return AboutMeOptionFeedBackResponse.class;
	}
}
