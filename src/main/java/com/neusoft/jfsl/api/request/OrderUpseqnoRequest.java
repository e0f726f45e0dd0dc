/*
 * Calls the ORDER_UPSEQNO path with no parameters at all and names OrderUpseqnoResponse as the
 * reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.OrderUpseqnoResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class OrderUpseqnoRequest implements HttpApiRequest<OrderUpseqnoResponse> {
	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_UPSEQNO;
	}

	@Override
	public Map<String, String> GetParameters() {
		// A fresh empty map is returned each time, not null.
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	@Override
	public Class<OrderUpseqnoResponse> getResponseClass() {
		return OrderUpseqnoResponse.class;
	}
}
