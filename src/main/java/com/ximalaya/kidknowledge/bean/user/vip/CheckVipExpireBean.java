/*
 * Response bean that adds to BaseBean a data field of CheckVipExpireDataBean.
 */
package com.ximalaya.kidknowledge.bean.user.vip;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class CheckVipExpireBean extends BaseBean {
    public CheckVipExpireDataBean data;
}
