/*
 * A link in a handler chain: handles a message or skips it to its successor.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.Message;

/**
 * 消息Handler
 */
public interface MessageHandler {
	void handleMessage(Message message);
    void setSuccessor(MessageHandler handler);
    void skip(Message message);
}
