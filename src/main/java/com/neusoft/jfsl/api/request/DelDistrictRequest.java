/*
 * Removes a district from the user identified by token via v2/api/user/district/del. Its
 * parameters match ChangeDistrictRequest; only the path and the response type differ.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DelDistrictResponse;

import java.util.HashMap;
import java.util.Map;

public class DelDistrictRequest implements HttpApiRequest<DelDistrictResponse>{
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
		return "v2/api/user/district/del";
	}
	/**
	 * districtId and token are always put, nulls included, so the map always has exactly two keys.
	 */
	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("districtId", this.districtId);
		map.put("token",this.token);
		return map;
	}
	@Override
	public Class<DelDistrictResponse> getResponseClass() {
		return DelDistrictResponse.class;
	}
}
