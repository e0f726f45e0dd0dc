/*
 * Downloads a URL into a subfolder of Constants.LOCAL_FOLDER_PATH through Util.downloadFile,
 * reusing an existing file as a cache.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载
 */
public class FileHelper {

	/**
	 * 下载到 Constants.LOCAL_FOLDER_PATH/dir/fileName；文件已存在时直接返回，不再下载
	 */
	public static File DownloadFromUrlToData(String url, String dir, String fileName, Context context)
			throws Exception {
		File file = new File(Constants.LOCAL_FOLDER_PATH + dir, fileName);
		// A zero-length file counts as missing and is downloaded again.
		if (file.exists() && file.length() > 0) {
			return file;
		}
		if (!Util.downloadFile(url, file.getPath())) {
			throw new IOException("下载失败: " + url);
		}
		return file;
	}
}
