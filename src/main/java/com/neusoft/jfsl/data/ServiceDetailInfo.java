/*
 * Read-only record of a detail entry: content, date and URL strings fixed in the constructor and
 * only read back through getters, with no null or format checks.
 */
package com.neusoft.jfsl.data;

public class ServiceDetailInfo {

    private String mContent;

    private String mDate;

    private String mUrl;

    public ServiceDetailInfo(String CustomContent, String Date,String Url) {
        mContent = CustomContent;
        mDate = Date;
        mUrl = Url;
    }

    public String getContent() {
        return mContent;
    }

    public String getDate() {
        return mDate;
    }

    public String getUrl() {
        return mUrl;
    }
}
