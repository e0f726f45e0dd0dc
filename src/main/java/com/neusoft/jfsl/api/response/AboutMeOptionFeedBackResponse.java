/*
 * Reply type adding nothing but a serialVersionUID to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AboutMeOptionFeedBackResponse extends HttpApiResponse {
	private static final long serialVersionUID = 2130764513740254388L;
}
