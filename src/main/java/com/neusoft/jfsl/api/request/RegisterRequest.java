/*
 * Sends the phone, name, password and validation code as string parameters for the REGISTER path,
 * with RegisterResponse as the reply type; no token is involved.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.RegisterResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterRequest implements HttpApiRequest<RegisterResponse> {
	private String phone;
	private String name;
	private String pwd;
	private String validatecode;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.REGISTER;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("name", name);
		// pwd and validatecode are passed through unchanged; this class neither hashes nor checks
		// them.
		map.put("pwd", pwd);
		map.put("validatecode", validatecode);
		return map;
	}

	@Override
	public Class<RegisterResponse> getResponseClass() {
		return RegisterResponse.class;
	}
}
