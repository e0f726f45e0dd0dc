/*
 * Wraps one UserTinyInfoItem for a neighbor, read through a getter; the class has no setter.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;

/**
 * 邻居的简要信息
 */
public class UserTinyInfoResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	private UserTinyInfoItem UserTinyInfo;

	public UserTinyInfoItem getUserTinyInfo() {
		return UserTinyInfo;
	}
}
