/*
 * Holds three int order counters, UnPaymentCount, UnAppraisalCount and UnRecv, each 0 until its
 * setter runs, with plain accessors.
 */
package com.neusoft.jfsl.api.model;

public class OrderInfo {
	
	private int UnPaymentCount;
	private int UnAppraisalCount;
	private int UnRecv;
	public int getUnPaymentCount() {
		return UnPaymentCount;
	}
	public void setUnPaymentCount(int unPaymentCount) {
		UnPaymentCount = unPaymentCount;
	}
	public int getUnAppraisalCount() {
		return UnAppraisalCount;
	}
	public void setUnAppraisalCount(int unAppraisalCount) {
		UnAppraisalCount = unAppraisalCount;
	}
	public int getUnRecv() {
		return UnRecv;
	}
	public void setUnRecv(int unRecv) {
		this.UnRecv = unRecv;
	}
	
}
