/*
 * Carries a password change for the user identified by token, posting the old and new passwords to
 * api/user/reset_password with AboutMePSWResponse as the reply type. Callers set all three values
 * before GetParameters reads them.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AboutMePSWResponse;

import java.util.HashMap;
import java.util.Map;

public class AboutMePSWRequest implements HttpApiRequest<AboutMePSWResponse> {
	private String token;
	private String oldpass;
	private String pass;
	
	public void setToken(String token){
		this.token = token;
	}
	public void setOldPass(String oldPass){
		this.oldpass = oldPass;
	}
	public void setNewPass(String newPass){
		this.pass = newPass;
	}

	@Override
	public String GetApiPath() {
		return "api/user/reset_password";
	}

	/**
	 * The setter names differ from the keys: setOldPass fills "oldpass" and setNewPass fills
	 * "pass". Unset values go in as null entries, which HashMap allows.
	 */
	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("oldpass", oldpass);
		map.put("pass", pass);
		return map;
	}

	@Override
	public Class<AboutMePSWResponse> getResponseClass() {
		return AboutMePSWResponse.class;
	}

}
