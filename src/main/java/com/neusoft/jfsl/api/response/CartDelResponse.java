/*
 * Reply type carrying nothing beyond HttpApiResponse except a serialVersionUID.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class CartDelResponse extends HttpApiResponse
{

	private static final long serialVersionUID = -1801625413206057393L;
}
