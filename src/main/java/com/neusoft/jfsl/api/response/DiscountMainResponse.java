/*
 * Holds a DiscountOften under the name My and a list of DiscountSection entries for a response,
 * each through plain accessors.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountOften;
import com.neusoft.jfsl.api.model.DiscountSection;

import java.util.List;

public class DiscountMainResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;

	private DiscountOften My;

	/**
	 * Declared as List, so setSection accepts any List implementation and getSection returns that
	 * same object.
	 */
	private List<DiscountSection> Section;

	public DiscountOften getMy() {
		return My;
	}

	public void setMy(DiscountOften my) {
		My = my;
	}

	public List<DiscountSection> getSection() {
		return Section;
	}

	public void setSection(List<DiscountSection> section) {
		Section = section;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}

	}
