/*
 * Empty marker type that the message and response types build on.
 */
package com.neusoft.jfsl.message.model;

public interface Message {

}
