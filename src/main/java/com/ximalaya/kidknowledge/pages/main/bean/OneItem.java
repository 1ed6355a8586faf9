/*
 * A module source subtype holding one string, tv, behind a plain getter and setter.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

public class OneItem extends BaseModuleSourceBean {

    String tv;

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }
}
