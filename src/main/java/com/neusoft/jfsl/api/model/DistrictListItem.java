/*
 * Read-only community bound to the user, with its delivery address and the recipient's name and
 * mobile number.
 */
package com.neusoft.jfsl.api.model;

/**
 * 用户绑定的一个小区及其收货信息；Preferred为"1"表示当前小区
 */
public class DistrictListItem {
	private String Id;
	private String Name;
	/**
	 * A string, so test it with "1".equals(getPreferred()), which also treats null as not
	 * preferred.
	 */
	private String Preferred;
	private String AddressDetail;
	private String Recvname;
	private String Recvmobile;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getPreferred() {
		return Preferred;
	}

	public String getAddressDetail() {
		return AddressDetail;
	}

	public String getRecvname() {
		return Recvname;
	}

	public String getRecvmobile() {
		return Recvmobile;
	}
}
