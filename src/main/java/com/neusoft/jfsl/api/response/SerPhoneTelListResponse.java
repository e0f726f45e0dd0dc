/*
 * Carries a page of service phone entries with a total and a current timestamp, both kept as
 * strings.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.ServicePhoneModel;

import java.util.List;

public class SerPhoneTelListResponse extends HttpApiResponse {
	private static final long serialVersionUID = 4247875485616269632L;
	/**
	 * Total is a String here, unlike the int totals in other list responses, so an unset value is
	 * null rather than 0.
	 */
	private String Total;
	private String CurrentTimestamp;
	private List<ServicePhoneModel> PhoneList;
	public List<ServicePhoneModel> getPhoneList() {
		return PhoneList;
	}
	public void setPhoneList(List<ServicePhoneModel> phoneList) {
		PhoneList = phoneList;
	}
	public String getTotal() {
		return Total;
	}
	public void setTotal(String total) {
		Total = total;
	}
	public String getCurrentTimestamp() {
		return CurrentTimestamp;
	}
	public void setCurrentTimestamp(String currentTimestamp) {
		CurrentTimestamp = currentTimestamp;
	}

	
}
