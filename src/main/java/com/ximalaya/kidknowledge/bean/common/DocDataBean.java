/*
 * Holds one article as a single string in the article field.
 */
package com.ximalaya.kidknowledge.bean.common;

public class DocDataBean {
    /**
     * article : string
     */

    public String article;
}
