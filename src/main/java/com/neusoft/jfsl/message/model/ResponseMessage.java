/*
 * Empty marker for replies such as FileResponseMessage and FileNoticeResponseMessage.
 */
package com.neusoft.jfsl.message.model;

public interface ResponseMessage extends Message {


}
