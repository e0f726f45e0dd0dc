/*
 * Holds one ValidateCode for a response and passes error translation unchanged to the superclass.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.ValidateCode;

/**
 * @description：获取验证码
 */
public class GetValidateCodeResponse extends HttpApiResponse {
    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 1L;
    /**
     * Field shares its type's name; getValidateCode returns the stored reference as is, null until
     * set.
     */
    private ValidateCode ValidateCode;
    
    public ValidateCode getValidateCode() {
        return ValidateCode;
    }

    public void setValidateCode(ValidateCode validateCode) {
        ValidateCode = validateCode;
    }

    @Override
	public String translateErrorToCn(String errorEnMsg) {
	    return super.translateErrorToCn(errorEnMsg);
	}

}
