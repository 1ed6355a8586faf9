/*
 * Titled module holding a list of RecLinkBean entries.
 */
package com.ximalaya.kidknowledge.bean.module.special;

import java.util.List;

public class RecBean {
    public List<RecLinkBean> data;
    public String title;
}
