/*
 * Returns the prize record of a draw together with the total and remaining draw counts.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.Lottery;

/**
 * 抽奖
 * 
 */
public class LotteryResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	private int TotalTime; // 总抽奖次数
	private int SurplusTime;// 剩余抽奖次数
	/**
	 * Null when no prize object was set; the two counts default to 0, matching the same count
	 * fields in LotteryInfoResponse.
	 */
	private Lottery Prize; // 中奖信息

	public Lottery getPrize() {
		return Prize;
	}

	public void setPrize(Lottery prize) {
		Prize = prize;
	}

	public int getTotalTime() {
		return TotalTime;
	}

	public void setTotalTime(int totalTime) {
		TotalTime = totalTime;
	}

	public int getSurplusTime() {
		return SurplusTime;
	}

	public void setSurplusTime(int surplusTime) {
		SurplusTime = surplusTime;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
