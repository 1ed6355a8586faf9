package com.ximalaya.kidknowledge.bean.advertise;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

/**
 * /api/config/v1/getBanner: the discover page's advertising slots.
 */
public class AdvertiseListBean extends BaseBean {
    public List<AdvertiseBean> data;
}
