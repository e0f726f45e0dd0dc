/*
 * Reply type with no members beyond those HttpApiResponse provides.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AboutMeFigureResponse extends HttpApiResponse {

}
