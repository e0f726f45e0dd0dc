/*
 * Needs no token: only the phone number given to setPhone is sent, as the single "phone" entry, to
 * the GETACTIVECODE path.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.GetActiveCodeResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送验证码到手机
 */
public class GetActiveCodeRequest implements HttpApiRequest<GetActiveCodeResponse> {
	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GETACTIVECODE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike in GetValidateCodeRequest, a null phone is not skipped here but stored as a null
		// value.
		map.put("phone", phone);
		return map;
	}

	@Override
	public Class<GetActiveCodeResponse> getResponseClass() {
		return GetActiveCodeResponse.class;
	}
}
