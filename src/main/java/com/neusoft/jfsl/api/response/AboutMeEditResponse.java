/*
 * Reply type that adds only a serialVersionUID to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AboutMeEditResponse extends HttpApiResponse {
	private static final long serialVersionUID = 823067512036977280L;
}
