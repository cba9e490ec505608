package com.valrenia.www.model;

/**
 * One report reason in the report list, with whether it is the selected one.
 */
public class InformItem {
    private boolean selected;
    private String name;

    public InformItem(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
