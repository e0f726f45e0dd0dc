package com.neusoft.jfsl.api;

/**
 * 定义异步回调接口
 */
public interface ObserverCallBack {
	/**
	 * @param json
	 * 回调响应数据
	 * @param action
	 * 请求类型
	 */
	public void back(String json,int action);
}
