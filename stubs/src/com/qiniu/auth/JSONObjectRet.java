package com.qiniu.auth;

import org.json.JSONObject;

/**
 * Stand-in for the old Qiniu upload SDK's callback: the app's answer to an upload. It is called on
 * the main thread.
 */
public abstract class JSONObjectRet {

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);

	public void onProcess(long current, long total) {
	}
}
