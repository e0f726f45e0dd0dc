/*
 * Wraps one WashingInfo value for the laundry service.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.WashingInfo;

/**
 * 获取洗衣信息Respose
 *
 */
public class ServiceWashingResponse extends HttpApiResponse {

    
    private WashingInfo Wash;


    
    /**
     * Named as a list accessor but returns the single Wash object, null until set.
     */
    public WashingInfo getWashingList() {
        return Wash;
    }

    public void setWashingList(WashingInfo WashingList) {
        Wash = WashingList;
    }

    

}
