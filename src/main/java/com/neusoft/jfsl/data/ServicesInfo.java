/*
 * Read-only triple of ints fixed in the constructor: an image id, a name value held as an int
 * rather than as text, and a position; nothing checks the values.
 */
package com.neusoft.jfsl.data;

public class ServicesInfo {

    private int mServiceImageId;

    private int mServiceName;

    private int mPosition;

    public ServicesInfo(int serviceImageId, int serviceName,int position) {
        mServiceImageId = serviceImageId;
        mServiceName = serviceName;
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getServiceImageId() {
        return mServiceImageId;
    }

    public int getServiceName() {
        return mServiceName;
    }
}
