/*
 * Checks whether a path names an existing file or directory, by asking java.io.File about it.
 */
package com.neusoft.jfsl.utils.asyncimageloader;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存文件工具
 */
public class FileUtil {

	public FileUtil(Context context) {
	}

	public boolean isFileExists(String filepath) {
		return new File(filepath).exists();
	}
}
