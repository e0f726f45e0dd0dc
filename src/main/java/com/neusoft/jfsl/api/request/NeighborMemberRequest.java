/*
 * Sends a token, a districtId and a timestamp as string parameters for the NEIGHBOR_MEMBER path,
 * with NeighborMemberResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.NeighborMemberResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 邻居圈成员
 */
public class NeighborMemberRequest implements HttpApiRequest<NeighborMemberResponse> {
	private String token;
	private String districtId;
	/**
	 * The timestamp is kept as text and sent as set; this class does not create or format it.
	 */
	private String timestamp;

	public void setToken(String token) {
		this.token = token;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.NEIGHBOR_MEMBER;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("districtId", districtId);
		map.put("timestamp", timestamp);
		return map;
	}

	@Override
	public Class<NeighborMemberResponse> getResponseClass() {
		return NeighborMemberResponse.class;
	}
}
