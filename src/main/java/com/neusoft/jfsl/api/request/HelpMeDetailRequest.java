/*
 * Sends the aid of one help entry with the token as string parameters for the HELPME_DETAIL path
 * and names HelpMeDetailResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeDetailResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取求助详情
 */
public class HelpMeDetailRequest implements HttpApiRequest<HelpMeDetailResponse> {
	private String token;
	private String aid;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.HELPME_DETAIL;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// Both values are read from the fields at call time, so setters called later change what
		// the next call returns.
		map.put("token", token);
		map.put("aid", aid);
		return map;
	}

	@Override
	public Class<HelpMeDetailResponse> getResponseClass() {
		return HelpMeDetailResponse.class;
	}
}
