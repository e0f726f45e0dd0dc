/*
 * Holds one Version object for a response behind a getter and setter.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.Version;

public class GetVersionResponse extends HttpApiResponse {
    /**
     * @see Serializable
     */
    private static final long serialVersionUID = 1L;
    /**
     * Package-private rather than private, so classes in this package can read or write it
     * directly.
     */
    Version Version;
    public Version getVersion() {
        return Version;
    }
    public void setVersion(Version version) {
        Version = version;
    }
    
}
