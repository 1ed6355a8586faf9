/*
 * BaseBean subclass whose data is a plain list of strings.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class Assistants extends BaseBean {
    public List<String> data;
}
