/*
 * Holds the fields of an order evaluation, filled through the setters, and hands them over as a
 * map of string parameters for the ORDER_EVALUATE path, with GoodEvaluateResponse named as the
 * reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.GoodEvaluateResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class GoodEvaluateRequest implements HttpApiRequest<GoodEvaluateResponse> {
	private String token;
	private String orderId;
	private String foodsId;
	/**
	 * Stays 0 unless setScore is called; there is no range check here, so any int is sent as
	 * given.
	 */
	private int score;
	private String content;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setFoodsId(String foodsId) {
		this.foodsId = foodsId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_EVALUATE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("orderId", orderId);
		map.put("foodsId", foodsId);
		// The int becomes its decimal text, e.g. a score of 4 is sent as "4".
		map.put("score", String.valueOf(score));
		map.put("content", content);
		return map;
	}

	@Override
	public Class<GoodEvaluateResponse> getResponseClass() {
		return GoodEvaluateResponse.class;
	}
}
