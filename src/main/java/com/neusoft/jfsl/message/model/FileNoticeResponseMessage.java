/*
 * Response carrying only an Fkey, which Gson writes under the key "Fkey", with packet type 4 and
 * number 5.
 */
package com.neusoft.jfsl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileNoticeResponseMessage implements ResponseMessage {

	public static final int PACKET_TYPE = 4;

	public static final int PACKET_NO = 5;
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
