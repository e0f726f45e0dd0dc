/*
 * Callback receiving messages of one Message subtype from a handler.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.Message;

public interface MessageListener<T extends Message> {

	void handleMessage(T message);
}
