/*
 * Response type adding only a serialVersionUID to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class DiscountCollectDelResponse extends HttpApiResponse{

	private static final long serialVersionUID = -2539911580061355853L;
	
}
