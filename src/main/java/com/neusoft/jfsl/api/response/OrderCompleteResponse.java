/*
 * Order completion reply; declares only a serialization version id, no data.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 完成订单
 * 
 */
public class OrderCompleteResponse extends HttpApiResponse {
	private static final long serialVersionUID = -8527181507539174723L;
}
