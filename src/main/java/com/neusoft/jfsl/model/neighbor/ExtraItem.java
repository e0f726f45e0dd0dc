/*
 * Extends the text entry with an image URL, an int image value, an activity class to open and an
 * anonymous-user flag. All of these are plain stored values with no logic of their own.
 */
package com.neusoft.jfsl.model.neighbor;

import com.neusoft.jfsl.activity.TitleActivity;

public class ExtraItem extends DefaultItem {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Package-private, so code in this package can set it without the setter. Only TitleActivity
     * subclasses are accepted.
     */
    @SuppressWarnings("rawtypes")
    Class<? extends TitleActivity> activity;

    private int imgInt;
    
    private boolean AnonyUnable;

    @SuppressWarnings("rawtypes")
    public Class<? extends TitleActivity> getActivity() {
        return activity;
    }

    @SuppressWarnings("rawtypes")
    public void setActivity(Class<? extends TitleActivity> activity) {
        this.activity = activity;
    }

    public int getImgInt() {
        return imgInt;
    }

    public void setImgInt(int imgInt) {
        this.imgInt = imgInt;
    }

	public boolean isAnonyUnable() {
		return AnonyUnable;
	}

	public void setAnonyUnable(boolean anonyUnable) {
		AnonyUnable = anonyUnable;
	}

}
