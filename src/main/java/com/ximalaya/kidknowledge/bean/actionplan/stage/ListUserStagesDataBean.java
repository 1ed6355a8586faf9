package com.ximalaya.kidknowledge.bean.actionplan.stage;

import java.util.List;

/**
 * The user's stages, split into those in progress and those done.
 */
public class ListUserStagesDataBean {
    public List<StageBean> doing;
    public List<StageBean> done;
}
