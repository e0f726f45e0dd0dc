/*
 * Sends one Message; implementations may report any failure as an Exception.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.Message;

public interface SendMessageAgent {
	

	public void sendMessage(Message msg) throws Exception;

}
