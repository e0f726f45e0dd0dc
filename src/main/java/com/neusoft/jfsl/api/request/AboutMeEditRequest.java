/*
 * Describes the profile edit call. The setters fill the fields, GetApiPath gives the ABOUTME_EDIT
 * path, GetParameters copies the fields into a new map each time it runs, and getResponseClass
 * names the type the reply is read into. Setters may run in any order, but only values set before
 * GetParameters runs are included.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AboutMeEditResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑个人信息；每个调用者只设置token、id和其中一组值，未设置的(null)不发送
 */
public class AboutMeEditRequest implements HttpApiRequest<AboutMeEditResponse> {
	private String token;
	private String id;
	private String gender;
	private String nickName;
	private String phone;
	private String validatecode;
	private String signval;
	private String chgsign;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}

	public void setSignval(String signval) {
		this.signval = signval;
	}

	public void setChgsign(String chgsign) {
		this.chgsign = chgsign;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ABOUTME_EDIT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// All eight keys are always put, with null for any field not set; HashMap accepts null
		// values, so dropping them is left to the code that sends the map.
		map.put("token", token);
		map.put("id", id);
		map.put("gender", gender);
		map.put("nickName", nickName);
		map.put("phone", phone);
		map.put("validatecode", validatecode);
		map.put("signval", signval);
		map.put("chgsign", chgsign);
		return map;
	}

	@Override
	public Class<AboutMeEditResponse> getResponseClass() {
		return AboutMeEditResponse.class;
	}
}
