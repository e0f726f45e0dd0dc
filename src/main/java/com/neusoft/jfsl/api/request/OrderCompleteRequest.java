/*
 * Sends a token and an oid as string parameters for the ORDER_COMPLETE path, with
 * OrderCompleteResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.OrderCompleteResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class OrderCompleteRequest implements HttpApiRequest<OrderCompleteResponse> {
	private String token;
	private String oid;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_COMPLETE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The order is named by the key oid here, while the delete request uses id; each key must
		// stay as written.
		map.put("oid", oid);
		return map;
	}

	@Override
	public Class<OrderCompleteResponse> getResponseClass() {
		return OrderCompleteResponse.class;
	}
}
