package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * @description：好马评价
 */
public class GoodEvaluateResponse extends HttpApiResponse {

    /**
     * @see Serializable
     */
    private static final long serialVersionUID = -3062706554614351368L;

}
