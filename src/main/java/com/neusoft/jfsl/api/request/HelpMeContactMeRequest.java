/*
 * Reports a contact click by passing a token, the aid and a type as string parameters for the
 * HELPME_CONTACT_ME path, with HelpMeContactMeResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeContactMeResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传联系点击
 */
public class HelpMeContactMeRequest implements HttpApiRequest<HelpMeContactMeResponse> {
	private String token;
	private String aid;
	/**
	 * Sent verbatim as text; the code puts no limit on which values are allowed.
	 */
	private String type;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.HELPME_CONTACT_ME;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("aid", aid);
		map.put("type", type);
		return map;
	}

	@Override
	public Class<HelpMeContactMeResponse> getResponseClass() {
		return HelpMeContactMeResponse.class;
	}
}
