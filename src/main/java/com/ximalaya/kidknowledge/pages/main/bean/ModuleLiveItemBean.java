/*
 * A BaseModuleSourceBean subtype whose only own field is one live info item, null until set.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleLiveItemBean extends BaseModuleSourceBean {
    private ModuleLiveInfoBean item;

    public ModuleLiveInfoBean getItem() {
        return item;
    }

    public void setItem(ModuleLiveInfoBean item) {
        this.item = item;
    }
}
