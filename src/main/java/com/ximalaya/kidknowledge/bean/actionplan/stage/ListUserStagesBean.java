package com.ximalaya.kidknowledge.bean.actionplan.stage;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * Action-plan answer; its data is read by the action-plan screens.
 */
public class ListUserStagesBean extends BaseBean {
    public ListUserStagesDataBean data;
}
