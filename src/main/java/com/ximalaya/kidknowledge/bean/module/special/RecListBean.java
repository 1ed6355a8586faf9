/*
 * Response envelope wrapping one RecBean in data.
 */
package com.ximalaya.kidknowledge.bean.module.special;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class RecListBean extends BaseBean {

    public RecBean data;
}
