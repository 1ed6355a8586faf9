package com.ximalaya.kidknowledge.bean.advertise;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * /api/config/v1/getBanner: the discover page's advertising slot.
 */
public class AdvertiseListBean extends BaseBean {
    public AdvertiseBean data;
}
