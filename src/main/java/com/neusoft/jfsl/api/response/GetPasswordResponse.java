/*
 * Response with no fields of its own whose error translation delegates straight to
 * HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * @description：获取密码
 */
public class GetPasswordResponse extends HttpApiResponse {
    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 1L;

    @Override
	public String translateErrorToCn(String errorEnMsg) {
	        return super.translateErrorToCn(errorEnMsg);
	}

}
