/*
 * Login response. The client ID is read from the JSON key "ClientId", and the int stays 0 if the
 * key is missing. MessagePushService registers this class under type 1, number 2.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登录响应：服务端分配的客户端ID，-1表示Token不合法。Packet type 1, number 2.
 */
public class ConnectResponseMessage implements ResponseMessage {

	public static final int PACKET_TYPE = 1;

	public static final int PACKET_NO = 2;

	@Expose
	@SerializedName("ClientId")
	private int clientId;

	public int getClientId() {
		return clientId;
	}

}
