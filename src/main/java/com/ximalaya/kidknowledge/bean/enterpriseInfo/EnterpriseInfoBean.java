/*
 * Response wrapper whose data field carries one EnterpriseInfoDataBean.
 */
package com.ximalaya.kidknowledge.bean.enterpriseInfo;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 获取机构信息 响应类
 */
public class EnterpriseInfoBean extends BaseBean {

    public EnterpriseInfoDataBean data;

}
