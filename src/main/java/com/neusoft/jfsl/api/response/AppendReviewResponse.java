/*
 * Reply type whose only method defers to HttpApiResponse's error translation, so it behaves like
 * its parent.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AppendReviewResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
	
}
