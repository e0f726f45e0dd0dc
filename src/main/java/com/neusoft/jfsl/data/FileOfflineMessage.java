/*
 * Record of a file received through an offline message: its key, size, local path, type, download
 * flag, update time, message type and source. Getters exist only for the file size, file type and
 * message type; the other fields can only be set here. No method checks its input.
 */
package com.neusoft.jfsl.data;

/**
 * 离线文件消息
 */
public class FileOfflineMessage {
	/** ID */
	private int id = -1;
	/** 文件key */
	private long fkey;
	/** 文件大小 */
	private long fileSize;
	/** 文件路径 */
	private String filePath;
	/** 文件类型 */
	private String fileType;
	/** 下载标志 0：未下载 1：已下载 */
	private int isDownload;
	/** 最后更新时间 */
	private long lastUpdateTime;
	/** 消息类型 */
	private int type;
	/** 来源 */
	private int source;

	public void setFkey(long fkey) {
		this.fkey = fkey;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * The int is stored as given, so values other than 0 and 1 are kept too.
	 */
	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
