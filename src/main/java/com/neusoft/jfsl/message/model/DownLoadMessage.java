/*
 * Carries a file body as raw bytes together with the Fkey naming it and a detail file path; unlike
 * DownLoadRequestMessage, no field here is Gson-annotated.
 */
package com.neusoft.jfsl.message.model;

public class DownLoadMessage implements Message {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 8;

	private long Fkey;
	private String fileDetailPath;

	public String getFileDetailPath() {
		return fileDetailPath;
	}

	public void setFileDetailPath(String fileDetailPath) {
		this.fileDetailPath = fileDetailPath;
	}

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}

	/**
	 * setBody stores the caller's array itself, and getBody returns that same array.
	 */
	private byte[] body;

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

}
