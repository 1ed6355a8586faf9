/*
 * BaseBean subclass whose data wraps a list of classes with a total count.
 */
package com.ximalaya.kidknowledge.bean.classes;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListClassBean extends BaseBean {

    public ListClassDataBean data;
}
