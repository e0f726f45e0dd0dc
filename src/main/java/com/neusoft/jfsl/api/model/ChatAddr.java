/*
 * Read-only chat server address; getIp reads the IP field, and the port must be parsed from its
 * string before a socket can use it.
 */
package com.neusoft.jfsl.api.model;

/**
 * 即时通信服务器，端口以字符串返回
 */
public class ChatAddr {
	private String IP;
	private String Port;

	public String getIp() {
		return IP;
	}

	public String getPort() {
		return Port;
	}
}
