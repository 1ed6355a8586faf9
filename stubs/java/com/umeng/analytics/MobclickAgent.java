package com.umeng.analytics;

/** Stands in for Umeng analytics (not served): nothing is collected. */
public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
