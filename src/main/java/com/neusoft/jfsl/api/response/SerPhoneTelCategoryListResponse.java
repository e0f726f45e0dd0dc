/*
 * Returns the service phone categories as a list of SerPhoneCategoryInfo entries.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.SerPhoneCategoryInfo;

import java.util.List;

public class SerPhoneTelCategoryListResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setCategoryList runs; the setter stores the given list reference itself.
	 */
	private List<SerPhoneCategoryInfo> CategoryList;

	public List<SerPhoneCategoryInfo> getCategoryList() {
		return CategoryList;
	}

	public void setCategoryList(List<SerPhoneCategoryInfo> categoryList) {
		CategoryList = categoryList;
	}
	
}
