/*
 * Carries a list of District entries with a total count for a response, read and written through
 * plain accessors.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.District;

import java.util.List;

public class DistrictPoiResponse extends HttpApiResponse {

	private static final long serialVersionUID = -6820214101535051262L;

	/**
	 * Total is held separately from PoiList; nothing here keeps it equal to the list size, and
	 * PoiList starts as null.
	 */
	private int Total = 0;

	private List<District> PoiList = null;

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public List<District> getPoiList() {
		return PoiList;
	}

	public void setPoiList(List<District> poiList) {
		PoiList = poiList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}
}
