/*
 * Reply carrying one ChatAddr object with the chat server's address details. It is null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.ChatAddr;

public class ChatIpPortResponse extends HttpApiResponse {
	private static final long serialVersionUID = 5490156106319649423L;
	/*	
	 + ChatAddr	:	即时通信服务器
		+ IP：服务器IP
	    + Port：服务器端口
	    + Domain：服务器域名  
	    注：以上信息以字符串形式返回*/
	private ChatAddr ChatAddr;

	/**
	 * The field has the same name as its type. Where a type is expected, ChatAddr still names the
	 * class; as a bare expression, it reads the field.
	 */
	public ChatAddr getChatAddr() {
		return ChatAddr;
	}

	public void setChatAddr(ChatAddr chatAddr) {
		this.ChatAddr = chatAddr;
	}
	
}
