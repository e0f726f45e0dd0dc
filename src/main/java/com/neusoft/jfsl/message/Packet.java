/*
 * Message unit made of a type, a number and a payload, with no setters. The constructor used
 * decides which payload is set, the JSON string or the byte body; the other stays null.
 */
package com.neusoft.jfsl.message;

/**
 * 消息数据包：类型(type)、编号(no)和数据部分。
 * 普通消息的数据是JSON字符串，文件消息(FilePacket)的数据是字节数组。
 */
public class Packet {

	private int type;

	private int no;

	private String jsonData;

	private byte[] body;

	public Packet(int type, int no, String jsonData) {
		this.type = type;
		this.no = no;
		this.jsonData = jsonData;
	}

	public Packet(int type, int no, byte[] body) {
		this.type = type;
		this.no = no;
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public int getNo() {
		return no;
	}

	public String getJsonData() {
		return jsonData;
	}

	public byte[] getBody() {
		return body;
	}

}
