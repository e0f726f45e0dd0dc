/*
 * Base for a chain of message handlers, each holding a successor and its own listener list. A
 * subclass's handleMessage either processes a message and calls notifyListener with it, or calls
 * skip to pass it on. skip drops the message silently when no successor is set.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract  class AbstractMessageHandler<T extends Message> implements MessageHandler {
	
	private static final String TAG = AbstractMessageHandler.class.getSimpleName();

	private MessageHandler successor;
	/**
	 * ArrayList, so the same listener can be added twice and is then notified twice; remove drops
	 * only the first match.
	 */
	private List<MessageListener<T>> listeners;
	
	{
		listeners = new ArrayList<MessageListener<T>>();
	}
	
	@Override
	public void setSuccessor(MessageHandler successor) {
		this.successor = successor;
	}

	@Override
	public void skip(Message message) {
		if(successor != null) {
			successor.handleMessage(message);
		}
	}
	
	/**
	 * Logs the listener count and class names before and after adding, for tracing registrations.
	 */
	public void addListener(MessageListener<T> listener) {
		Logger.d(TAG, "before add: ["  + listeners.size()  +  "]");
		for(MessageListener<T> l : listeners) {
			Logger.d(TAG, "before add: ["  + l.getClass().getName()  +  "]");
		}
		this.listeners.add(listener);
		Logger.d(TAG, "after add: ["  + listeners.size()  +  "]");
		for(MessageListener<T> l : listeners) {
			Logger.d(TAG, "after add: ["  + l.getClass().getName()  +  "]");
		}
	}
	
	public void removeListener(MessageListener<T> listener) {
		Logger.d(TAG, "before remove: ["  + listeners.size()  +  "]");
		for(MessageListener<T> l : listeners) {
			Logger.d(TAG, "before remove: ["  + l.getClass().getName()  +  "]");
		}
		this.listeners.remove(listener);
		Logger.d(TAG, "after remove: ["  + listeners.size()  +  "]");
		for(MessageListener<T> l : listeners) {
			Logger.d(TAG, "after remove: ["  + l.getClass().getName()  +  "]");
		}
	}

	protected void notifyListener(T message) {
		for(MessageListener<T> listener : this.listeners) {
			listener.handleMessage(message);
		}
	}
	
	
}
