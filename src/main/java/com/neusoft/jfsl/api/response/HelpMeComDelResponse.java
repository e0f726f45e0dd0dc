/*
 * Response with no fields of its own; its error translation returns the HttpApiResponse result
 * unchanged.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * @description：为点击删除收藏
 */
public class HelpMeComDelResponse extends HttpApiResponse {
    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 1L;
    
    @Override
	public String translateErrorToCn(String errorEnMsg) {
        	return super.translateErrorToCn(errorEnMsg);
	}
}
