/*
 * Response wrapper whose data field carries one training's details.
 */
package com.ximalaya.kidknowledge.bean.train;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class TrainDetailBean extends BaseBean {
    public TrainDetailDataBean data;
}
