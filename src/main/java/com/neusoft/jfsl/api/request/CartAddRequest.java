/*
 * Three strings and an int quantity are gathered by setters and written into a four-entry map for
 * the CART_ADD_V2 path.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CartAddResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CartAddRequest implements HttpApiRequest<CartAddResponse> {
	private String token;
	private String id;
	private String type;
	/**
	 * An unset num stays 0 and is sent as "0". Negative values are passed through without any
	 * check.
	 */
	private int num;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CART_ADD_V2;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("type", type);
		// String.valueOf turns a num of 2 into "2".
		map.put("num", String.valueOf(num));
		return map;
	}

	@Override
	public Class<CartAddResponse> getResponseClass() {
		return CartAddResponse.class;
	}
}
