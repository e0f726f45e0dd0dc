/*
 * Holds one page of list entries together with a total count, a current timestamp and a last-fetch
 * timestamp, each exposed through a getter and setter pair.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HelpMeListItem;

import java.util.ArrayList;

/**
 * 我发布列表或我的接单列表
 * 
 */
public class HelpMeResponse extends HttpApiResponse {

	/**
	 * The count and timestamps start at 0 and empty strings, so reading them before any setter
	 * gives those values rather than null; the list has no default and stays null until setData.
	 */
	private int Total = 0;// 总数量
	private String CurrentTimestamp = "";// 当前时间戳
	private String LastTimestamp = "";// 上次取数据时间戳
	private ArrayList<HelpMeListItem> List;// 列表

	public String getLastTimestamp() {
		return LastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		LastTimestamp = lastTimestamp;
	}

	public ArrayList<HelpMeListItem> getData() {
		return List;
	}

	public void setData(ArrayList<HelpMeListItem> list) {
		this.List = list;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {

		return super.translateErrorToCn(errorEnMsg);
	}

	/**
	 * 获取总数量
	 * 
	 * @return
	 */
	public int getTotal() {
		return Total;
	}

	/**
	 * 设置总数量
	 * 
	 * @param total
	 */
	public void setTotal(int total) {
		Total = total;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public String getCurrentDateTime() {
		return CurrentTimestamp;
	}

	/**
	 * 设置当前时间
	 * 
	 * @param currentDateTime
	 *            当前时间
	 */
	public void setCurrentDateTime(String currentDateTime) {
		CurrentTimestamp = currentDateTime;
	}

}
