/*
 * Plain holder pairing a tab's label with whether that tab is selected.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

public class TabItem {
    public String label;
    public boolean selected;

    public TabItem(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
