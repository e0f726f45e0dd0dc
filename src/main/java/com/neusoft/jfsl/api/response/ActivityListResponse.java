/*
 * Holds a list of ActivityInfo objects and a timestamp string on top of HttpApiResponse. Both stay
 * null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.ActivityInfo;

import java.util.ArrayList;

public class ActivityListResponse extends HttpApiResponse{
	private static final long serialVersionUID = -9095932946724445232L;
	//Activities：有效活动对象数组 Timestamp:操作完成的系统时间戳
	private String Timestamp;
	private ArrayList<ActivityInfo> Activities;
	
	
	public ArrayList<ActivityInfo> getActivities() {
		return Activities;
	}
	public void setActivities(ArrayList<ActivityInfo> activities) {
		Activities = activities;
	}
	public String getTimestamp() {
		return Timestamp;
	}
	/**
	 * The timestamp is stored exactly as given; nothing here parses or checks it.
	 */
	public void setTimestamp(String timeStamp) {
		Timestamp = timeStamp;
	}
}
