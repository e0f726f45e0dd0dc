/*
 * Carries a page of CommentListItem reviews with a total count and a date-time string for a
 * response, all as plain fields behind getters and setters.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CommentListItem;

import java.util.ArrayList;

public class CommentResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	
	/**
	 * No initializers here, so Total starts at 0 and CurrentDateTime and ReviewList at null until
	 * their setters run.
	 */
	private int Total;	
	private String CurrentDateTime;
	private ArrayList<CommentListItem> ReviewList;
	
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

	public ArrayList<CommentListItem> getReviewList() {
		return ReviewList;
	}

	public void setReviewList(ArrayList<CommentListItem> reviewList) {
		ReviewList = reviewList;
	}
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}

	
}
