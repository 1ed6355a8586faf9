/*
 * Holds one channel page: a page source code, a page id and the modules it shows. All accessors
 * store and return values without checks, so every field stays null or zero until set.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ChannelPageBean {

    private int pageSource;
    private String pageId;
    /**
     * Returned and stored by reference, so changes made through getModuleList show in this bean.
     */
    private List<PageModuleBean> moduleList;

    public int getPageSource() {
        return pageSource;
    }

    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public List<PageModuleBean> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<PageModuleBean> moduleList) {
        this.moduleList = moduleList;
    }

}
