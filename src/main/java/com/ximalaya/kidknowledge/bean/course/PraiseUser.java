/*
 * Adds a data field holding a PraiseList of users on top of BaseBean.
 */
package com.ximalaya.kidknowledge.bean.course;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class PraiseUser extends BaseBean{

    public PraiseList data;


}
