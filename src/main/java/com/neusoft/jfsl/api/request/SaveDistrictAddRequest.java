/*
 * Sends the token and districtId together with name, phone and detail as string parameters for the
 * SER_EXTEND_SAVE_DISTRICT path, with SaveDistrictAddResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SaveDistrictAddResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存小区的收货人、电话和详细地址
 */
public class SaveDistrictAddRequest implements HttpApiRequest<SaveDistrictAddResponse> {
	private String token;
	private String districtId;
	private String name;
	private String phone;
	/**
	 * Free text sent as set; the code checks neither length nor content.
	 */
	private String detail;

	public void setToken(String token) {
		this.token = token;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_EXTEND_SAVE_DISTRICT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("districtId", districtId);
		map.put("name", name);
		// The phone is a String, so leading zeros or a plus sign survive; it is not validated.
		map.put("phone", phone);
		map.put("detail", detail);
		return map;
	}

	@Override
	public Class<SaveDistrictAddResponse> getResponseClass() {
		return SaveDistrictAddResponse.class;
	}
}
