/*
 * Carries a page of evaluation entries from the server: a total count, a server timestamp string
 * and the list of items, each read and written through its own accessor pair.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.HelpMeEvaluateListItem;

import java.util.ArrayList;

public class HelpMeEvaluateListResponse extends HttpApiResponse{
	private static final long serialVersionUID = 1L;
	private int Total;                                //评价总数量
	private String CurrentTimestamp;                            //当前时间
	private ArrayList<HelpMeEvaluateListItem> HelpMeEvaluateList;                      //评价列表
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	/**
	 * The accessor names differ from the fields: this pair reads and writes CurrentTimestamp.
	 */
	public String getCurrentDateTime() {
		return CurrentTimestamp;
	}
	public void setCurrentDateTime(String currentDateTime) {
		CurrentTimestamp = currentDateTime;
	}
	public ArrayList<HelpMeEvaluateListItem> getEvaluateList() {
		return HelpMeEvaluateList;
	}
	/**
	 * The setter is named for reviews but fills the same list that getEvaluateList returns.
	 */
	public void setReviewList(ArrayList<HelpMeEvaluateListItem> reviewList) {
		this.HelpMeEvaluateList = reviewList;
	}
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
