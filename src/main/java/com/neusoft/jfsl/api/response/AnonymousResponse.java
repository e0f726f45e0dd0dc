/*
 * Reply paired with AnonymousRequest. It holds the anonymous account's user name and password,
 * both null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AnonymousResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	
	private String AnonyUserName;
	private String AnonyUserPwd;
	
	public String getAnonyUserName() {
		return AnonyUserName;
	}

	public void setAnonyUserName(String anonyUserName) {
		AnonyUserName = anonyUserName;
	}

	public String getAnonyUserPwd() {
		return AnonyUserPwd;
	}

	public void setAnonyUserPwd(String anonyUserPwd) {
		AnonyUserPwd = anonyUserPwd;
	}

}
