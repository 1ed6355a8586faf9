package com.ximalaya.kidknowledge.config;

/**
 * How the logged-in account changed between two reads (KidUtils.compareAccounts).
 */
public enum ChangeType {
    UNKONW,
    ACCOUNT_CHANGE,
    ENTERPRISE_CHANGE
}
