/*
 * Read-only service list entry: a title, a link target and a time string.
 */
package com.neusoft.jfsl.api.model;

/**
 * 服务列表中的一条
 */
public class ServiceDetailItem {
	private String Title;
	private String TargetUrl;
	private String DataTime;

	public String getTitle() {
		return Title;
	}

	public String getTargetUrl() {
		return TargetUrl;
	}

	public String getDataTime() {
		return DataTime;
	}
}
