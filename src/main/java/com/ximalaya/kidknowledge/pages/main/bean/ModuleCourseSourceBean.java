/*
 * Adds two package-private fields with no accessors, so only code in this package reaches them.
 * totalCount is stored as a String.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleCourseSourceBean extends BaseModuleSourceBean {

    String title;
    String totalCount;

}
