/*
 * Reports a user's standing in a lottery activity: how many draws were granted in all, how many
 * remain, and the activity's LotteryInfo.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.LotteryInfo;

/**
 * 活动是否参与
 * 
 */
public class LotteryInfoResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Both counts default to 0 when unset; nothing here keeps SurplusTime at or below TotalTime.
	 */
	private int TotalTime; // 总抽奖次数
	private int SurplusTime;// 剩余抽奖次数
	private LotteryInfo Lottery; // 活动信息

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

	public LotteryInfo getLottery() {
		return Lottery;
	}

	public void setLottery(LotteryInfo lottery) {
		Lottery = lottery;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
