/*
 * Collects a cleaning order's ten form values through setters and hands them to the HTTP layer as
 * one flat string map, each under a key spelled like its field. Nothing is validated or converted
 * here, so area, date and the other values go out exactly as the caller gave them.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceCleanSubmitResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 保洁订单提交
 */
public class ServiceCleanSubmitRequest implements HttpApiRequest<ServiceCleanSubmitResponse> {
	private String token;
	private String id;
	private String ctype;
	private String area;
	private String sarea;
	private String contacts;
	private String phone;
	private String address;
	private String date;
	private String info;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setSarea(String sarea) {
		this.sarea = sarea;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_CLEAN_SUBMIT;
	}

	@Override
	public Map<String, String> GetParameters() {
		// Every key is always present; a field whose setter was never called goes in as a null
		// value, which HashMap accepts.
		Map<String, String> map = new HashMap<String, String>();
		// These key strings are the names the server receives, so renaming a field leaves them
		// unchanged but editing a string here does not.
		map.put("token", token);
		map.put("id", id);
		map.put("ctype", ctype);
		map.put("area", area);
		map.put("sarea", sarea);
		map.put("contacts", contacts);
		map.put("phone", phone);
		map.put("address", address);
		map.put("date", date);
		map.put("info", info);
		return map;
	}

	@Override
	public Class<ServiceCleanSubmitResponse> getResponseClass() {
		return ServiceCleanSubmitResponse.class;
	}
}
