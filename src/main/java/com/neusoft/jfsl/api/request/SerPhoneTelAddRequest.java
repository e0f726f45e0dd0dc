/*
 * Sends a token, a categoryId, a description and a phone number as string parameters for
 * SERPHONE_TELADD, with SerPhoneTelAddResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelAddResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加电话
 */
public class SerPhoneTelAddRequest implements HttpApiRequest<SerPhoneTelAddResponse> {
	private String token;
	private String categoryId;
	/**
	 * The parameter key is desc as well; the text is sent as typed, or as a null value if unset.
	 */
	private String desc;
	private String phone;

	public void setToken(String token) {
		this.token = token;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERPHONE_TELADD;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// Each key is a literal matching its field name, so the four keys are token, categoryId,
		// desc and phone.
		map.put("categoryId", categoryId);
		map.put("desc", desc);
		map.put("phone", phone);
		return map;
	}

	@Override
	public Class<SerPhoneTelAddResponse> getResponseClass() {
		return SerPhoneTelAddResponse.class;
	}
}
