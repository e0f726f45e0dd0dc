/*
 * Wraps the user's personal information record as one UserInfo value.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.UserInfo;

/**
 * 个人信息
 * 
 */
public class InfoResponse extends HttpApiResponse {

	private UserInfo UserInfo;

	/**
	 * The parameter shadows the field; without this. the assignment would not reach it.
	 */
	public void setUserInfo(UserInfo UserInfo) {
		this.UserInfo = UserInfo;
	}

	public UserInfo getUserInfo() {
		return UserInfo;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
