/*
 * Returns the login result as a single UserToken held on the response.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.UserToken;

/**
 * 登录
 * 
 */
public class LoginResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	public UserToken getUserToken() {
		return UserToken;
	}

	public void setUserToken(UserToken userToken) {
		UserToken = userToken;
	}

	/**
	 * Declared after its accessors, which Java allows; it stays null until setUserToken.
	 */
	private UserToken UserToken;

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}

}
