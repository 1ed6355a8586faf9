/*
 * BaseBean subclass whose data is a map from string to string.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.Map;

public class Photo extends BaseBean {
    public Map<String, String> data;
}
