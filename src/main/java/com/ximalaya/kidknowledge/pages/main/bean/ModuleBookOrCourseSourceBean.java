/*
 * Adds nothing to BaseModuleSourceBean; it only gives this module source a type of its own.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleBookOrCourseSourceBean extends BaseModuleSourceBean {
}
