/*
 * Stores a name and a selected flag for list items; selection starts false and changes only
 * through setSelected.
 */
package com.lordavia.watermark.provider;

public class Selectable {
    private String name;
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }
}
