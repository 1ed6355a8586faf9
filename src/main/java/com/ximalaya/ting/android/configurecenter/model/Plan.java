package com.ximalaya.ting.android.configurecenter.model;

import java.util.Map;

/**
 * One A/B test plan: the bucket the user falls in, whether it is on, and the config values (payload, keyed
 * "group&item") it switches.
 */
public class Plan {
    /** The highest plan id the client holds; sent as clientId when fetching. */
    public static long MAX_ID;

    public int id;
    public String name;
    public int bucketId;
    public int status;
    public boolean report;
    public Action action;
    private boolean ignoreCookie;

    public boolean isOn() {
        return status == 1;
    }

    public boolean ignoreCookie() {
        return ignoreCookie;
    }

    public void update(Plan plan) {
        id = plan.id;
        bucketId = plan.bucketId;
        status = plan.status;
        report = plan.report;
        action = plan.action;
        ignoreCookie = plan.ignoreCookie;
    }

    public static class Action {
        public Map<String, String> payload;
    }
}
