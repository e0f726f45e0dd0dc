/*
 * Sums the size of a file or of a whole directory tree recursively. It formats the total with two
 * decimals in B, KB, MB or GB, moving to the next unit at each power of 1024.
 */
package com.neusoft.jfsl.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件(目录)大小
 */
public class GetFileInfo {

	/** 文件或目录的总大小，如"0B"、"12.50KB"、"3.20MB" */
	public String testfile(File file) {
		long size = getSize(file);
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, 1536 bytes is not below 1024, so it becomes 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private long getSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}
}
