/*
 * Describes one API call: its URL path, its string parameters and the class Gson parses the reply
 * into.
 */
package com.neusoft.jfsl.api;

import java.util.Map;

/**
 * 接口请求
 * 
 * @param <T>
 */
public interface HttpApiRequest<T extends HttpApiResponse> {
	/**
	 * 请求的接口的URL路径
	 */
	public String GetApiPath();

	/**
	 * 获取请求的参数KV
	 */
	public Map<String, String> GetParameters();

	public Class<T> getResponseClass();
}
