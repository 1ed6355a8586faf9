package com.brilelia.ting.android.statisticsservice.bean;

/**
 * An event of a given type, stamped with the time it was pushed, carrying its properties.
 */
public class StatWraper {
    public String type;
    public long ts;
    public StatData props;
}
