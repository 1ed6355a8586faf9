/*
 * A category navigation entry: id, name, code, icon, a link type with its content, and a category
 * root. Three constructors set no fields, two fields or three fields, and create() is a static
 * shorthand for the empty one. setNavId, setNavName and setLinkType return this, so
 * create().setNavId(1).setNavName(n).setLinkType(2) builds an entry in one expression. setNavCode,
 * setIcon, setLinkContent and setCategoryRoot return void.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleCategorySourceBean extends BaseModuleSourceBean {

    private int navId;
    private String navName;
    private String navCode;
    private String icon;
    private int linkType;
    private String linkContent;

    /**
     * Set by no constructor; only setCategoryRoot fills it.
     */
    private String categoryRoot;

    public ModuleCategorySourceBean() {
    }

    public ModuleCategorySourceBean(int navId, String navName, int linkType) {
        this.navId = navId;
        this.navName = navName;
        this.linkType = linkType;
    }

    /**
     * linkType stays 0 here, the int default.
     */
    public ModuleCategorySourceBean(int navId, String navName) {
        this.navId = navId;
        this.navName = navName;
    }

    public static ModuleCategorySourceBean create() {
        return new ModuleCategorySourceBean();
    }

    public String getCategoryRoot() {
        return categoryRoot;
    }

    public void setCategoryRoot(String categoryRoot) {
        this.categoryRoot = categoryRoot;
    }

    public int getNavId() {
        return navId;
    }

    public ModuleCategorySourceBean setNavId(int navId) {
        this.navId = navId;
        return this;
    }

    public String getNavCode() {
        return navCode;
    }

    public void setNavCode(String navCode) {
        this.navCode = navCode;
    }

    public String getNavName() {
        return navName;
    }

    public ModuleCategorySourceBean setNavName(String navName) {
        this.navName = navName;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLinkType() {
        return linkType;
    }

    public ModuleCategorySourceBean setLinkType(int linkType) {
        this.linkType = linkType;
        return this;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }
}
