/*
 * Describes the avatar upload: GetParameters carries only the token, getFileParams wraps the
 * chosen path in a FileItem, and getResponseClass names the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.FileItem;
import com.neusoft.jfsl.api.HttpApiUploadRequest;
import com.neusoft.jfsl.api.response.AboutMeFigureResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像；文件在img中以multipart方式发送
 */
public class AboutMeFigureRequest implements HttpApiUploadRequest<AboutMeFigureResponse> {
	private String token;
	private String filePath;

	public void setToken(String token) {
		this.token = token;
	}

	public void SetFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.UPLOAD_FIGURE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		Map<String, FileItem> map = new HashMap<String, FileItem>();
		// A new FileItem is made on each call and the file is not read here; SetFilePath has to
		// run first, because new File(null) throws NullPointerException.
		map.put("img", new FileItem(filePath));
		return map;
	}

	@Override
	public Class<AboutMeFigureResponse> getResponseClass() {
		return AboutMeFigureResponse.class;
	}
}
