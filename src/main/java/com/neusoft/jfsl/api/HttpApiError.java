/*
 * Declares how a server message key is mapped to readable Chinese text.
 */
package com.neusoft.jfsl.api;

/**
 * 将服务器返回的错误提示翻译成中文
 */
public interface HttpApiError {

	public String translateErrorToCn(String errorEnMsg);
}
