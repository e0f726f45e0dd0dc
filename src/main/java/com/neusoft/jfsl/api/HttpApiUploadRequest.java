/*
 * A request that also carries named file items, uploaded alongside its parameters.
 */
package com.neusoft.jfsl.api;

import java.util.Map;

public interface HttpApiUploadRequest<T extends HttpApiResponse> extends HttpApiRequest<T> {
	/**
	 * 获取请求参数中文件的部分
	 */
	public Map<String, FileItem> getFileParams();
}
