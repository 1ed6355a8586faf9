package com.ximalaya.kidknowledge.bean.actionplan.option;

/**
 * One option of a stage that the user can choose to practise.
 */
public class OptionBean {
    public long optionId;
    public String title;
    public String description;
}
