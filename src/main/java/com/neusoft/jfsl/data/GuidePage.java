/*
 * Pairs two int ids for one guide page, a background and a page footer, given in the constructor
 * and replaceable later through the setters; nothing validates either value.
 */
package com.neusoft.jfsl.data;

public class GuidePage {

    private int mBackGroundId;

    private int mPageFooterId;

    public GuidePage(int backGroundId, int pageFooterId) {
        super();
        this.mBackGroundId = backGroundId;
        this.mPageFooterId = pageFooterId;
    }

    public int getBackGroundId() {
        return mBackGroundId;
    }

    public void setBackGroundId(int mBackGroundId) {
        this.mBackGroundId = mBackGroundId;
    }

    public int getPageFooterId() {
        return mPageFooterId;
    }

    public void setPageFooterId(int mPageFooterId) {
        this.mPageFooterId = mPageFooterId;
    }

}
