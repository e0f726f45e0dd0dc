/*
 * Moves the user identified by token to another district via v2/api/user/district/chg. It sends
 * the same two parameters as the add and delete district requests, and ChangeDistrictResponse adds
 * no fields of its own.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ChangeDistrictResponse;

import java.util.HashMap;
import java.util.Map;

public class ChangeDistrictRequest implements HttpApiRequest<ChangeDistrictResponse> {
	private	String districtId;
	private String token;
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	@Override
	public String GetApiPath() {
		return "v2/api/user/district/chg";
	}

	/**
	 * Both keys are always present, and an unset districtId or token is sent as a null entry.
	 */
	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("districtId", this.districtId);
		map.put("token",this.token);
		return map;
	}

	@Override
	public Class<ChangeDistrictResponse> getResponseClass() {
		return ChangeDistrictResponse.class;
	}

}
