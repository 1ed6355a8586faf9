/*
 * Menu entry with an id, a label and an icon string, kept intact through shrinking by @Keep. Each
 * setter returns the same instance, so calls can be chained.
 */
package com.ximalaya.kidknowledge.pages.common.provider.nav;

import androidx.annotation.Keep;

@Keep
public class MenuItemBean {
    String id;
    String text;
    String icon;

    public String getId() {
        return id;
    }

    /**
     * Returning this allows new MenuItemBean().setId(a).setText(b).setIcon(c) in one expression.
     */
    public MenuItemBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public MenuItemBean setText(String text) {
        this.text = text;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public MenuItemBean setIcon(String icon) {
        this.icon = icon;
        return this;
    }
}
