package com.ximalaya.kidknowledge.bean.actionplan.stage;

import java.util.List;
import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * Action-plan answer; its data is read by the action-plan screens.
 */
public class ListUserDoingStagesBean extends BaseBean {
    public List<StageBean> data;
}
