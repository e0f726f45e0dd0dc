/*
 * Holds a file key and raw bytes, and neither field has @Expose. The byte array passed in is kept
 * as the same reference, so later changes to it show in the message.
 */
package com.neusoft.jfsl.message.model;

/**
 * 文件数据发送：Fkey加文件数据，按字节发送，不经过JSON。Packet type 4, number 3.
 */
public class FileSendMessage implements Message {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 3;

	private long Fkey;

	private byte[] data;

	public FileSendMessage(long fkey, byte[] data) {
		Fkey = fkey;
		this.data = data;
	}

	public long getFkey() {
		return Fkey;
	}

	public byte[] getData() {
		return data;
	}

}
