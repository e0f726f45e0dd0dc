/*
 * Requests password recovery for a phone number at api/user/get_password, sending the phone
 * together with a validation code. The reply type is GetPasswordResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.GetPasswordResponse;

import java.util.HashMap;
import java.util.Map;

public class GetPasswordRequest implements HttpApiRequest<GetPasswordResponse>{
	private String phone;
	private String validatecode;
	
	public String getPhone(){
		return phone;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	public String getvalidatecode(){
		return validatecode;
	}
	/**
	 * The argument named activation is stored as the validation code and later sent under
	 * "validatecode".
	 */
	public void setValidatecode(String activation){
		this.validatecode = activation;
	}
	 
	/**
	 * Both keys are put whether or not they were set, so an unset value goes out as null.
	 */
	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		 map.put("phone", phone);
		 map.put("validatecode", validatecode);
		return map;
	}

	@Override
	public Class<GetPasswordResponse> getResponseClass() {
		return GetPasswordResponse.class;
	}
	@Override
	public String GetApiPath() {
		return "api/user/get_password";
	}

}
