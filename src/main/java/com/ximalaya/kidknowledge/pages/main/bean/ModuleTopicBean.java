/*
 * An empty class that only serves as a distinct type; it holds no data.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

@Keep
public class ModuleTopicBean {
}
