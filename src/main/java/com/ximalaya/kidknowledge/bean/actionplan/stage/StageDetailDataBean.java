package com.ximalaya.kidknowledge.bean.actionplan.stage;

import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;

import java.util.List;

/**
 * A stage with its options, the option the user chose (0 for none) and the user's practices.
 */
public class StageDetailDataBean {
    public long stageId;
    public String name;
    public int userStatus;
    public long userOptionId;
    public List<OptionBean> options;
    public List<PracticeBean> userPractices;
}
