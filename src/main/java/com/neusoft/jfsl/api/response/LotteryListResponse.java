/*
 * Carries a page of prize records with the total record count and a server time value, each behind
 * a getter and setter.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.Lottery;

import java.util.ArrayList;

/**
 * 中奖纪录
 * 
 */
public class LotteryListResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the String timestamps in sibling responses, this time is a long, so it reads as 0
	 * until set.
	 */
	private long CurrentDateTime;
	private int Total;// 中奖纪录总数量
	private ArrayList<Lottery> PrizeList;// 中奖纪录

	public long getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(long currentDateTime) {
		CurrentDateTime = currentDateTime;
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public ArrayList<Lottery> getPrizeList() {
		return PrizeList;
	}

	public void setPrizeList(ArrayList<Lottery> prizeList) {
		PrizeList = prizeList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
