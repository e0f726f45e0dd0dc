/*
 * Checked exception that records the host URL, API path, parameter values and failure text of a
 * request, each as a string. The constructor sets all four, and setters may replace them later.
 * toString joins them in that order with no separators, and a null field appears as the text
 * "null".
 */
package com.neusoft.jfsl.api;

public class HttpApiException extends Exception {
	private static final long serialVersionUID = -2330115073673443100L;
	private String hostUrl;
	private String apiPath;
	private String paramValues;
	private String exception;

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public String getApiPath() {
		return apiPath;
	}

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamValues(String paramValues) {
		this.paramValues = paramValues;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public HttpApiException(String hostUrl,String apiPath, String paramValues, String exception) {
		this.hostUrl = hostUrl;
		this.apiPath = apiPath;
		this.paramValues = paramValues;
		this.exception = exception;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(hostUrl).append(apiPath)
				.append(paramValues).append(exception).toString();
	}
}
