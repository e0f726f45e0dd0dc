package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

//商家可送达信息添加（post）
public class SaveDistrictAddResponse extends HttpApiResponse {

	
	
}
