/*
 * Registration reply adding no data; its override returns whatever the base class translation
 * gives.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 注册
 * 
 */
public class RegisterResponse extends HttpApiResponse {

    private static final long serialVersionUID = 1L;

    @Override
    public String translateErrorToCn(String errorEnMsg) {
        return super.translateErrorToCn(errorEnMsg);
    }
}
