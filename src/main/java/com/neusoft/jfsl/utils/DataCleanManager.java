/*
 * Empties a directory tree depth-first, keeping the given root. Each subdirectory is cleared
 * before its own delete call, because a directory that still has entries cannot be deleted.
 */
package com.neusoft.jfsl.utils;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void cleanCustomCache(String path) {
		deleteContents(new File(path));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
