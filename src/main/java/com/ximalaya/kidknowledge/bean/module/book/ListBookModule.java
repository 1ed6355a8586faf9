/*
 * Response envelope wrapping one titled book module in data.
 */
package com.ximalaya.kidknowledge.bean.module.book;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 今日推荐的
 */

public class ListBookModule extends BaseBean{

    public BookModuleBean data;
}
