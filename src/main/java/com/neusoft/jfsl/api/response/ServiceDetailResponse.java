/*
 * Carries a page of service fee items with a total and a current time, both as strings, for the
 * service detail view.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.ServiceDetailItem;

import java.util.ArrayList;

/**
 * 服务详情
 * 
 */
public class ServiceDetailResponse extends HttpApiResponse {

    private static final long serialVersionUID = 1L;
//    Total  通告数量
//    CurrentDateTime   当前时间
//    ServiceList = [分页集合]
//        CID  缴费类型
//        FeeState 缴费状态    1已缴  0 未缴
    private String Total;
    /**
     * Total and CurrentDateTime are strings and stay null until set; nothing here converts them.
     */
    private String CurrentDateTime;
    
    private ArrayList<ServiceDetailItem> ServiceList;

    public String getTotal() {
		return Total;
	}

	public void setTotal(String Total) {
		this.Total = Total;
	}

	public String getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(String CurrentDateTime) {
		this.CurrentDateTime = CurrentDateTime;
	}

	public ArrayList<ServiceDetailItem> getServiceList() {
		return ServiceList;
	}

	public void setServiceList(ArrayList<ServiceDetailItem> ServiceList) {
		this.ServiceList = ServiceList;
	}

	/**
	 * Passes the error text straight to the inherited translation with no change.
	 */
	@Override
    public String translateErrorToCn(String errorEnMsg) {
        return super.translateErrorToCn(errorEnMsg);
    }
}
