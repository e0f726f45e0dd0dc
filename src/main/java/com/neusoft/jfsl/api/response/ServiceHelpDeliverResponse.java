/*
 * Accepted-orders reply with no fields; shares its version id with ServiceHelpReleaseResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 我的接单列表
 * 
 */
public class ServiceHelpDeliverResponse extends HttpApiResponse {
    private static final long serialVersionUID = 5435075585488504290L;
}
