/*
 * Changes the state of a help entry: token, aid, districtId and the new state go out as string
 * parameters for the HELPME_STATE_UPDATE path, with HelpMeStateUpdateResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeStateUpdateResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改求助状态
 */
public class HelpMeStateUpdateRequest implements HttpApiRequest<HelpMeStateUpdateResponse> {
	private String token;
	private String aid;
	private String districtId;
	/**
	 * A string rather than a number, so whatever text the caller sets is sent unchecked.
	 */
	private String state;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.HELPME_STATE_UPDATE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("aid", aid);
		// districtId is sent alongside aid; leaving it unset puts a null value into the map.
		map.put("districtId", districtId);
		map.put("state", state);
		return map;
	}

	@Override
	public Class<HelpMeStateUpdateResponse> getResponseClass() {
		return HelpMeStateUpdateResponse.class;
	}
}
