/*
 * Adds a district to the user identified by token through v2/api/user/district/add, with an
 * optional preferred value. The reply is read as AddDistrictResponse, which carries one district
 * item.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AddDistrictResponse;

import java.util.HashMap;
import java.util.Map;

public class AddDistrictRequest implements HttpApiRequest<AddDistrictResponse>{
	private	String districtId;
	private String token;
	private String preferred;
	
	
	public String getPreferred() {
		return preferred;
	}
	public void setPreferred(String preferred) {
		this.preferred = preferred;
	}
	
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
		
		return "v2/api/user/district/add";
	}
	/**
	 * districtId and token are always present, as null entries if never set.
	 */
	@Override
	public Map<String, String> GetParameters() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("districtId", this.districtId);
		map.put("token",this.token);
		// preferred is sent only when it holds text. Both null and "" leave the key out, so the
		// server gets no preferred value at all rather than an empty one.
		if(this.preferred != null && !this.preferred.equals("")){
			map.put("preferred", this.preferred);
		}
		return map;
	}
	@Override
	public Class<AddDistrictResponse> getResponseClass() {
		
		return AddDistrictResponse.class;
	}

}
