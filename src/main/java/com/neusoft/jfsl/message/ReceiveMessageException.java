/*
 * Checked exception for a failed receive, holding a message text and, optionally, the underlying
 * cause.
 */
package com.neusoft.jfsl.message;

public class ReceiveMessageException extends Exception {
	
	private static final long serialVersionUID = 8414253148307217084L;

	public ReceiveMessageException(String exMsg) {
		super(exMsg);
	}

	public ReceiveMessageException(String exMsg, Throwable cause) {
		super(exMsg, cause);
	}

}
