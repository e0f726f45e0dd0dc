/*
 * A neighbor-list entry that holds a single line of text. Subclasses can reach that text directly.
 */
package com.neusoft.jfsl.model.neighbor;

public class DefaultItem implements NeighborItem {

    protected String itemText;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

}
