/*
 * Sends a token and a type string to the cart count path and returns them as a two-entry parameter
 * map each time GetParameters runs.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CartCountResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CartCountRequest implements HttpApiRequest<CartCountResponse> {
	private String token;
	private String type;

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CART_COUNT_V2;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The type is sent exactly as given, including null, and no default value is put in its
		// place here.
		map.put("type", type);
		return map;
	}

	@Override
	public Class<CartCountResponse> getResponseClass() {
		return CartCountResponse.class;
	}
}
