/*
 * Pairs a token with a code string and returns both as parameters for the voucher activation path.
 * The setters may be called in any order, because GetParameters reads the fields only when it
 * runs.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AmVoucherActivationResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class AmVoucherActivationRequest implements HttpApiRequest<AmVoucherActivationResponse> {
	private String token;
	private String code;

	public void setToken(String token) {
		this.token = token;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ACTIVATION_VOUCHER;
	}

	@Override
	public Map<String, String> GetParameters() {
		// The keys are the literal strings "token" and "code", so renaming a field does not change
		// what is sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("code", code);
		return map;
	}

	@Override
	public Class<AmVoucherActivationResponse> getResponseClass() {
		return AmVoucherActivationResponse.class;
	}
}
