package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 客户端发送异常
 */
public class SendExceptionResponse extends HttpApiResponse {

    

}
