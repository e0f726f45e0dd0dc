/*
 * Order deletion reply; uses the same version id as OrderCompleteResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 删除订单
 * 
 */
public class OrderDeleteResponse extends HttpApiResponse {
	private static final long serialVersionUID = -8527181507539174723L;
}
