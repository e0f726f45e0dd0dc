/*
 * Holds one page of neighbor members with a total count and a current time string.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.NeighborMember;

import java.util.List;

// 邻居分页

public class NeighborMemberResponse extends HttpApiResponse {
	private static final long serialVersionUID = -4442278364551056856L;
	private String CurrentDateTime;
	private int Total;
	private List<NeighborMember> MemberList;

	/**
	 * The list accessors are named getList and setList but read and write MemberList; the setter
	 * keeps the passed list rather than a copy.
	 */
	public List<NeighborMember> getList() {
		return MemberList;
	}

	public void setList(List<NeighborMember> list) {
		this.MemberList = list;
	}

	public String getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(String currentDateTime) {
		CurrentDateTime = currentDateTime;
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

}
