/*
 * Reply paired with ChangeDistrictRequest, with no members beyond HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class ChangeDistrictResponse extends HttpApiResponse {
}
