/*
 * Sends a token, the id of a phone entry, a phone value and a cause as string parameters for
 * SERPHONE_TELCORRECT, with SerPhoneTelCorrectResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCorrectResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 电话纠错
 */
public class SerPhoneTelCorrectRequeste implements HttpApiRequest<SerPhoneTelCorrectResponse> {
	private String token;
	private String id;
	private String phone;
	/**
	 * cause is free text passed through unchanged; an unset cause is sent as a null value.
	 */
	private String cause;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERPHONE_TELCORRECT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("phone", phone);
		map.put("cause", cause);
		return map;
	}

	@Override
	public Class<SerPhoneTelCorrectResponse> getResponseClass() {
		return SerPhoneTelCorrectResponse.class;
	}
}
