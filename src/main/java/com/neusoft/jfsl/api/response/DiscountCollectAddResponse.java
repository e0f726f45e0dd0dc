/*
 * Response type adding only a serialVersionUID to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class DiscountCollectAddResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1023302258461032544L;
	
}
