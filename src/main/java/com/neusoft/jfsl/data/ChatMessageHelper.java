/*
 * Int codes for the chat message fields: CHAT and GROUPCHAT for the message type, the CONTENT_
 * values for the content type, and MSG_UNREAD and MSG_READ for the read flag.
 */
package com.neusoft.jfsl.data;

public class ChatMessageHelper {
  // 消息类型
  /** 聊天 **/
  public static final int CHAT = 0;
  /** 群聊 **/
  public static final int GROUPCHAT = 1;

  // 内容类型
  public static final int CONTENT_TEXT = 0;
  public static final int CONTENT_FILE = 1;
  public static final int CONTENT_VOICE = 2;

  public static final int MSG_UNREAD = 0;
  public static final int MSG_READ = 1;
}
