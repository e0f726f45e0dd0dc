/*
 * Reply paired with AboutMePSWRequest's password change, adding no members to HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class AboutMePSWResponse extends HttpApiResponse {

}
