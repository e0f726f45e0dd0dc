/*
 * Login request with a single instance field. The token is serialized under the JSON name "Token",
 * and MessagePushService registers this class under the static type and number.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登录请求：连接建立后发送Token。Packet type 1, number 1.
 */
public class ConnectRequestMessage implements Message {

	public static final int PACKET_TYPE = 1;

	public static final int PACKET_NO = 1;

	@Expose
	@SerializedName("Token")
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

}
