package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

/**
 * 修改状态
 * 
 */
public class HelpMeStateUpdateResponse extends HttpApiResponse {

}
