package com.ximalaya.kidknowledge.bean.apkupdate;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * The answer of the version check: the version the server offers and where its package is.
 */
public class CheckVersionResultBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String version;
        private String download;
        private String upgradeDesc;
        private boolean forceUpdate;
        public long size;
        public String md5;

        public String getVersion() {
            return version;
        }

        public String getDownload() {
            return download;
        }

        public String getUpgradeDesc() {
            return upgradeDesc;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }
    }
}
