/*
 * Holds a force-update flag as an int and a trial VIP URL.
 */
package com.ximalaya.kidknowledge.bean.common;

public class ConfigBean {
    public int forceUpdate;

    public String trialVipUrl;
}
