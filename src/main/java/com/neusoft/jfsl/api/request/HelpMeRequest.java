/*
 * Builds a paged query for api/help_each_other/list, filtered by user, district, expire and state
 * values. GetParameters turns the int settings into strings and adds the timestamp only when one
 * is set. Results come back as HelpMeResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeResponse;
import com.neusoft.jfsl.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HelpMeRequest implements HttpApiRequest<HelpMeResponse> {
	private String token;
	/**
	 * Defaults are pageLen -1 and pageNo 1, so a caller that sets neither sends pageLen "-1" and
	 * pageNo "1".
	 */
	private int pageLen = -1;
	private int pageNo = 1;
	private String timestamp;
	private String userId;
	private String districtId;
	/**
	 * expire and state default to 0 and are always sent, as "0" if never set, so this request
	 * cannot leave them out.
	 */
	private int expire;
	private int state;
	
	public void setToken(String token){
		this.token = token;
	}
	
	public void setDistrictId(String districtId){
		this.districtId = districtId;
	}
	public void setState(int state){
		this.state = state;
	}
	public void setExpire(int expire){
		this.expire = expire;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
	public void setPageLen(int pagelen){
		this.pageLen = pagelen;
	}
	public void setPageNo(int pageno){
		this.pageNo = pageno;
	}
	public void settimestamp(String timestamp){
		this.timestamp = timestamp;
	}
	@Override
	public String GetApiPath() {
		return "api/help_each_other/list";
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// timestamp is optional: it is added only when StringUtils.isNotEmpty accepts it, so an
		// unset timestamp sends no key.
		if(StringUtils.isNotEmpty(timestamp)){
			map.put("timestamp", timestamp);
		}
		map.put("pageNo", String.valueOf(pageNo));
		map.put("pageLen", String.valueOf(pageLen));
		// userId and districtId, like token, are put even when null.
		map.put("userId", userId);
		map.put("expire", String.valueOf(expire));
		map.put("state", String.valueOf(state));
		map.put("districtId", districtId);
		return map;
	}

	@Override
	public Class<HelpMeResponse> getResponseClass() {
		return HelpMeResponse.class;
	}

}
