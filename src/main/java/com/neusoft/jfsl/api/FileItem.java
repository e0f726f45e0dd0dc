/*
 * Wraps a local path for a multipart upload, giving the part's file name, a content type guessed
 * from that name, and the whole file read into a byte array.
 */
package com.neusoft.jfsl.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 上传用的文件：文件名、内容类型和文件内容。
 */
public class FileItem {

	private File file;

	public FileItem(String filePath) {
		this.file = new File(filePath);
	}

	public String getFileName() {
		return file.getName();
	}

	/**
	 * 按文件名推断内容类型，无法推断时为application/octet-stream。
	 */
	public String getMimeType() {
		String mimeType = URLConnection.guessContentTypeFromName(file.getName());
		return mimeType == null ? "application/octet-stream" : mimeType;
	}

	public byte[] getContent() throws IOException {
		byte[] content = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < content.length) {
				// read may fill less than asked, so the loop continues from the offset reached; if
				// the stream ends early, the unread tail of the buffer stays zero.
				int n = in.read(content, read, content.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return content;
	}

}
