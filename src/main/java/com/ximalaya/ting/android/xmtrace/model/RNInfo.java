package com.ximalaya.ting.android.xmtrace.model;

/**
 * An RN bundle the app runs: its name, its version and the config version it was given.
 */
public class RNInfo {

    private final String rnBundleName;
    private String rnVersion;
    private ConfigInfo.VersionInfo configVersion;

    public RNInfo(String rnVersion, String rnBundleName) {
        this.rnVersion = rnVersion;
        this.rnBundleName = rnBundleName;
    }

    public String getRnBundleName() {
        return rnBundleName;
    }

    public String getRnVersion() {
        return rnVersion;
    }

    public void setRnVersion(String rnVersion) {
        this.rnVersion = rnVersion;
    }

    public ConfigInfo.VersionInfo getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigInfo.VersionInfo configVersion) {
        this.configVersion = configVersion;
    }
}
