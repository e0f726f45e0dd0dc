/*
 * Reply type adding only a serialVersionUID to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class CartDelBatResponse extends HttpApiResponse {
	private static final long serialVersionUID = -1801625413206057393L;
	
}
