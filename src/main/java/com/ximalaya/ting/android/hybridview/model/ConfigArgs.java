/*
 * Plain holder whose public fields stay null or zero until assigned.
 */
package com.ximalaya.ting.android.hybridview.model;

public class ConfigArgs {
    public String appKey;
    public String jsApiList;
    public String domain;
    public String signature;
    public long timestamp;
    public String nonce;
}
