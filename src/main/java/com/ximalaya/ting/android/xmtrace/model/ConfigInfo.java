/*
 * Defines the Gson-mapped messages of the config version exchange: OsInfo entries describe what is
 * asked for, and VersionInfo entries come back inside VersionInfos. VersionInfo is also what
 * TraceConfig stores as JSON and compares, so its equals and hashCode decide whether two versions
 * count as the same.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the config service speaks: a request names the native app (or an RN bundle) and its
 * version (OsInfo); the answer lists the current config version of each (VersionInfos).
 */
public class ConfigInfo {

    /**
     * Values of the type field in both OsInfo and VersionInfo.
     */
    public static final int TYPE_NATIVE = 0;
    public static final int TYPE_RN = 1;

    /** One entry of a config request. */
    public static class OsInfo {
        @SerializedName("type")
        public int type;
        @SerializedName("version")
        public String version;
        @SerializedName("bundle")
        public String bundle;

        public OsInfo(int type, String version, String bundle) {
            this.type = type;
            this.version = version;
            this.bundle = bundle;
        }

        /**
         * An RN entry takes its version and bundle name from RNInfo; rnInfo must not be null.
         */
        public OsInfo(RNInfo rnInfo) {
            this(TYPE_RN, rnInfo.getRnVersion(), rnInfo.getRnBundleName());
        }
    }

    /** The current config of the native app or of one RN bundle. */
    public static class VersionInfo {
        @SerializedName("type")
        public int type;
        /**
         * Private with accessors, unlike the other fields; Gson still reads and writes it through
         * the field itself.
         */
        @SerializedName("bundle")
        private String bundle;
        @SerializedName("bundleVersion")
        public String bundleVersion;
        @SerializedName("versionValue")
        public String versionValue;
        @SerializedName("cid")
        public int cid;

        /**
         * Leaves every field at its default, for Gson to fill when parsing.
         */
        public VersionInfo() {
        }

        public VersionInfo(String bundle, String versionValue, int cid) {
            this.bundle = bundle;
            this.versionValue = versionValue;
            this.cid = cid;
            // A null bundle marks the native app's config. Any bundle name, even an empty one,
            // marks an RN bundle.
            this.type = bundle == null ? TYPE_NATIVE : TYPE_RN;
        }

        /** As RNConfigManager stores it: "versionValue:bundleVersion" under the bundle name. */
        public VersionInfo(String versionValue, String bundle, String bundleVersion, int cid) {
            this.versionValue = versionValue;
            this.bundle = bundle;
            this.bundleVersion = bundleVersion;
            this.cid = cid;
            // Always RN, even when bundle is null, unlike the three-argument constructor.
            this.type = TYPE_RN;
        }

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VersionInfo)) {
                return false;
            }
            VersionInfo other = (VersionInfo) o;
            // bundleVersion is left out, so two versions that differ only in it are equal;
            // hashCode uses the same four fields to stay consistent with this.
            return type == other.type && cid == other.cid
                    && TextUtils.equals(bundle, other.bundle)
                    && TextUtils.equals(versionValue, other.versionValue);
        }

        @Override
        public int hashCode() {
            // Combines type, cid, bundle and versionValue by multiplying by 31 at each step; a
            // null string counts as 0.
            int h = type;
            h = 31 * h + cid;
            h = 31 * h + (bundle == null ? 0 : bundle.hashCode());
            h = 31 * h + (versionValue == null ? 0 : versionValue.hashCode());
            return h;
        }

        @Override
        public String toString() {
            return "VersionInfo{type=" + type + ", bundle=" + bundle + ", version=" + versionValue
                    + ", bundleVersion=" + bundleVersion + ", cid=" + cid + "}";
        }
    }

    /** The answer to a config request. */
    public static class VersionInfos {
        @SerializedName("data")
        public List<VersionInfo> data;
    }
}
