package com.neusoft.jfsl.api;

/**
 * 类说明：接口客户端接口
 */
public interface HttpApiClient {

	/**
	 * 使用默认网络连接设置，执行API请求。
	 * 
	 * @param request
	 * @throws HttpApiException
	 */
	public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
			throws HttpApiException;

	/**
	 * 使用自定义网络连接设置，执行REST API请求。
	 * 
	 * @param request
	 * @param connectTimeout
	 *            联接超时设置
	 * @param readTimeout
	 *            获取响应时间设置
	 * @throws HttpApiException
	 */
	public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request,
			int connectTimeout, int readTimeout) throws HttpApiException;

	/**
	 * 使用GET方式获取请求数据
	 * 
	 * @param request
	 * @throws HttpApiException
	 */
	public <T extends HttpApiResponse> T get(HttpApiRequest<T> request)
			throws HttpApiException;
}
