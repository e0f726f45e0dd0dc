/*
 * A neighbor-list entry that holds only the initial-letter text for a section heading.
 */
package com.neusoft.jfsl.model.neighbor;

/**
 * 首字母Item
 */
public class AlphaItem implements NeighborItem {

    private String alphaText;

    public String getAlphaText() {
        return alphaText;
    }

    public void setAlphaText(String alphaText) {
        this.alphaText = alphaText;
    }

}
