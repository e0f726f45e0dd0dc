/*
 * Requests a file by its Fkey, the only field, which Gson writes under the key "Fkey".
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DownLoadRequestMessage implements Message {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 7;

	@Expose
	@SerializedName("Fkey")
	private long Fkey;

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}

}
