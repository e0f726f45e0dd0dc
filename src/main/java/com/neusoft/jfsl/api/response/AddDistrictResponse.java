/*
 * Reply paired with AddDistrictRequest, carrying one DistrictListItem that is null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DistrictListItem;

public class AddDistrictResponse extends HttpApiResponse {
	private DistrictListItem District;

	public DistrictListItem getDistrict() {
		return District;
	}

	public void setDistrict(DistrictListItem district) {
		District = district;
	}
}
