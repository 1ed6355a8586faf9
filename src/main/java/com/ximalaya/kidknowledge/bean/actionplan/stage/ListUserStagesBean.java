package com.ximalaya.kidknowledge.bean.actionplan.stage;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * Action-plan answer; its data is read by the action-plan screens.
 */
public class ListUserStagesBean extends BaseBean {
    public JsonObject data;
}
