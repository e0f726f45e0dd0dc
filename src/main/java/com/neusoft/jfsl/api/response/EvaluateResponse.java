/*
 * Carries a list of EvaluateListItem entries with a total count and a date-time string for a
 * response, all as plain fields with accessors.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.EvaluateListItem;

import java.util.ArrayList;

public class EvaluateResponse extends HttpApiResponse{
	private static final long serialVersionUID = 1L;

	/**
	 * Without initializers, Total starts at 0 and the other two fields at null.
	 */
	private int Total;	
	private String CurrentDateTime;
	private ArrayList<EvaluateListItem> EvaluateList;
	
	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public String getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(String currentDateTime) {
		CurrentDateTime = currentDateTime;
	}

	public ArrayList<EvaluateListItem> getEvaluateList() {
		return EvaluateList;
	}

	/**
	 * Named setReviewList, but it writes EvaluateList, the field getEvaluateList returns.
	 */
	public void setReviewList(ArrayList<EvaluateListItem> reviewList) {
		EvaluateList = reviewList;
	}
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
