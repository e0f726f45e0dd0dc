/*
 * Collects the login name, password, app version, device and OS version and returns them as string
 * parameters for the LOGIN path, with LoginResponse as the reply type; unlike most requests here,
 * it carries no token.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.LoginResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆；pwd由调用者先做散列
 */
public class LoginRequest implements HttpApiRequest<LoginResponse> {
	private String name;
	private String pwd;
	private String appversion;
	private String device;
	private String osversion;

	public void setName(String name) {
		this.name = name;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.LOGIN;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		// pwd is placed into the map as set, with no hashing or other change in this class.
		map.put("pwd", pwd);
		// appversion, device and osversion are plain strings the caller fills in; any left unset
		// go in as null values.
		map.put("appversion", appversion);
		map.put("device", device);
		map.put("osversion", osversion);
		return map;
	}

	@Override
	public Class<LoginResponse> getResponseClass() {
		return LoginResponse.class;
	}
}
