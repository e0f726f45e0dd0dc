/*
 * Sends a type and an optional phone to the GETVALIDATECODE path, building a map of one or two
 * entries depending on whether phone was set.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.GetValidateCodeResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取校验码，type为"img"时取图片校验码，为"sms"时以短信发送到phone
 */
public class GetValidateCodeRequest implements HttpApiRequest<GetValidateCodeResponse> {
	private String type;
	private String phone;

	public void setType(String type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GETVALIDATECODE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// The type is added unconditionally, even when it is null.
		map.put("type", type);
		// The phone is left out entirely when null, so with only type set the map holds one entry.
		if (phone != null) {
			map.put("phone", phone);
		}
		return map;
	}

	@Override
	public Class<GetValidateCodeResponse> getResponseClass() {
		return GetValidateCodeResponse.class;
	}
}
