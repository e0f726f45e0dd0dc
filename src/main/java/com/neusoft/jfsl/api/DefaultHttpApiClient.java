/*
 * Sends API requests synchronously over HTTP and turns the JSON reply into each request's own
 * response class with Gson. A request supplies its path, string parameters and response class; the
 * client prefixes a fixed host to the path, posts or gets, then parses the body. Requests that
 * also implement HttpApiUploadRequest are posted with their file items. An empty body, an
 * IOException or malformed JSON all yield null rather than an exception, so callers must check the
 * result for null.
 */
package com.neusoft.jfsl.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.neusoft.jfsl.utils.WebUtils;

import java.io.IOException;

/**
 * 类说明：默认的接口实现客户端,同步方式,内容部分使用的json格式
 */
public class DefaultHttpApiClient implements HttpApiClient {

	/**
	 * Shared instance created at class load and handed out by getDefaulRestApiClient; it carries
	 * the default timeouts below.
	 */
	private static HttpApiClient mRestApiClient = new DefaultHttpApiClient();

	public static HttpApiClient getDefaulRestApiClient() {
		return mRestApiClient;
	}

	/**
	 * Defaults used by the one-argument execute; callers needing other limits use the
	 * three-argument overload.
	 */
	private int mConnectTimeout = 10000;
	private int mReadTimeout = 10000;
	private final String TAG = "DefaultRestApiClient";

	@Override
	public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
			throws HttpApiException {
		return execute(request, mConnectTimeout, mReadTimeout);
	}

	@Override
	public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request,
			int connectTimeout, int readTimeout) throws HttpApiException {
		T entity = null;
		String serverUrl = "http://api.service.example:8080/" + request.GetApiPath();
		Log.i(TAG, request.getClass() + "->" + serverUrl);
		T result = null;
		String jsonString = "";
		try {
			// Upload requests go through the overload that also sends their file items; every
			// other request sends only its key/value map.
			if (request instanceof HttpApiUploadRequest<?>) {
				jsonString = WebUtils.doPost(serverUrl,
						request.GetParameters(),
						((HttpApiUploadRequest<?>) request).getFileParams(),
						connectTimeout, readTimeout);
			} else {
				jsonString = WebUtils.doPost(serverUrl, request.GetParameters(),
						connectTimeout, readTimeout);
			}
			// With an empty body, entity stays null and Gson is not called, so the method returns
			// null.
			if (jsonString.length() > 0) {
				Gson gs = new Gson();
				Log.e(TAG, request.getClass() + "->收到：" + jsonString);
				entity = gs.fromJson(jsonString, request.getResponseClass());
				Log.e(TAG, request.getClass() + "->收到字节数："
						+ jsonString.getBytes("utf-8").length);
			}
			// Assigned only after a successful parse, so when Gson throws JsonSyntaxException the
			// method still returns null.
			result = entity;
		} catch (IOException e) {
			Log.i(TAG, request.getClass() + "->" + e.toString());
			result = null;
		} catch (JsonSyntaxException e) {
			// 解析失败时返回 null
		}
		return result;
	}

	@Override
	public <T extends HttpApiResponse> T get(HttpApiRequest<T> request)
			throws HttpApiException {
		T entity = null;
		String serverUrl = "http://api.service.example:8080/" + request.GetApiPath();
		Log.i(TAG, request.getClass() + "->" + serverUrl);
		T result = null;
		String jsonString = "";
		try {
			// No timeouts are passed here, unlike in execute.
			jsonString = WebUtils.doGet(serverUrl, request.GetParameters());

			if (jsonString.length() > 0) {
				Gson gs = new Gson();
				Log.e(TAG, request.getClass() + "->收到：" + jsonString);
				entity = gs.fromJson(jsonString, request.getResponseClass());
				Log.e(TAG, request.getClass() + "->收到字节数："
						+ jsonString.getBytes("utf-8").length);

			}

			result = entity;
		} catch (IOException e) {
			Log.i(TAG, request.getClass() + "->" + e.toString());
			result = null;
		} catch (JsonSyntaxException e) {
			// 解析失败时返回 null
		}
		return result;
	}
}
