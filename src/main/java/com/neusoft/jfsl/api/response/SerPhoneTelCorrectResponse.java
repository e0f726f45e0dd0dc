/*
 * Service phone correction reply; declares only a version id.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class SerPhoneTelCorrectResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	
}
