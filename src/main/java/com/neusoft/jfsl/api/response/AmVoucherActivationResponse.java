/*
 * Reply holding only a server timestamp string. It starts as "" rather than null, so the getter
 * returns null only if null is set explicitly.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AmVoucherActivationResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	// + CurrentTimestamp	:服务器端系统当前时间戳

	private String CurrentTimestamp = "";

	public String getCurrentTimestamp() {
		return CurrentTimestamp;
	}

	public void setCurrentTimestamp(String currentDateTime) {
		this.CurrentTimestamp = currentDateTime;
	}

}
