/*
 * Asks v2/api/anonymous/regist for an anonymous account in a given district. The reply,
 * AnonymousResponse, holds the account's user name and password.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AnonymousResponse;

import java.util.HashMap;
import java.util.Map;

public class AnonymousRequest implements HttpApiRequest<AnonymousResponse>{
	
	
	private String districtId;
	
	public String getDistrictId() {
		return districtId;
	}


	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	
	@Override
	public String GetApiPath() {
		
		return "v2/api/anonymous/regist";
	}

	/**
	 * districtId is the only parameter and is sent even when null.
	 */
	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("districtId", districtId);
		 return map;
	}

	@Override
	public Class<AnonymousResponse> getResponseClass() {
		
		return AnonymousResponse.class;
	}

	
}
