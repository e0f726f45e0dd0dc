/*
 * Checked exception for a failed send. Neither constructor sets the failed Message, so it stays
 * null until setContentMsg is called.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.Message;

public class SendMessageException extends Exception {
	
	private static final long serialVersionUID = -252464480961730963L;

	private Message contentMsg;

	public SendMessageException(String exMsg) {
		super(exMsg);
	}

	public SendMessageException(String exMsg, Throwable cause) {
		super(exMsg, cause);
	}

	public Message getContentMsg() {
		return contentMsg;
	}

	public void setContentMsg(Message contentMsg) {
		this.contentMsg = contentMsg;
	}

}
