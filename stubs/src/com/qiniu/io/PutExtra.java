package com.qiniu.io;

import java.util.HashMap;

/**
 * Stand-in for the old Qiniu upload SDK's extra upload fields ("x:..." custom parameters).
 */
public class PutExtra {

	public HashMap<String, String> params = new HashMap<String, String>();
}
