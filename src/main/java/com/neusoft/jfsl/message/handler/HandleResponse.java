/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.neusoft.jfsl.message.handler;

public interface HandleResponse {

}
