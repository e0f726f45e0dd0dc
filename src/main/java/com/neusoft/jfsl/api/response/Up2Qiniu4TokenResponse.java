/*
 * Holds the upload token returned for Up2Qiniu4TokenRequest, readable through a getter only.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 上传七牛的token
 */
public class Up2Qiniu4TokenResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	private String Uptoken;

	public String getUptoken() {
		return Uptoken;
	}
}
