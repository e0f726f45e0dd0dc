/*
 * Wraps the service navigation list returned for SortServiceListRequest.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.message.model.ServiceSortListItem;

import java.util.ArrayList;

/**
 * 服务导航列表
 */
public class SortServiceListResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	private ArrayList<ServiceSortListItem> ServiceSortList;

	/**
	 * Returns the stored list itself; the class has no setter, and the value is null if nothing
	 * filled the field.
	 */
	public ArrayList<ServiceSortListItem> getServiceSortList() {
		return ServiceSortList;
	}
}
