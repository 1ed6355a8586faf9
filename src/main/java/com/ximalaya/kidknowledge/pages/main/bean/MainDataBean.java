/*
 * Top-level data for the main page: a corp code, a title, share text, whether a mobile number must
 * be bound, and the list of channel tabs, each a MainChannelBean. The getters return stored
 * references.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MainDataBean {

    private String corpCode;
    private String title;
    private String shareIntro;
    private boolean needBindMobile;
    /**
     * Null until set. The list is kept as given, so its order and any edits through getPageList
     * show directly.
     */
    private List<MainChannelBean> pageList;

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareIntro() {
        return shareIntro;
    }

    public void setShareIntro(String shareIntro) {
        this.shareIntro = shareIntro;
    }

    public boolean isNeedBindMobile() {
        return needBindMobile;
    }

    public void setNeedBindMobile(boolean needBindMobile) {
        this.needBindMobile = needBindMobile;
    }

    public List<MainChannelBean> getPageList() {
        return pageList;
    }

    public void setPageList(List<MainChannelBean> pageList) {
        this.pageList = pageList;
    }

}
