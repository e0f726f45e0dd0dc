/*
 * Response type that adds no fields or behaviour to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class DelDistrictResponse extends HttpApiResponse{
	
}
