// Stand-in for the xmlog SDK (not served): the settings XmLog.init is given (switches, tag, uploader, extra params).
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.debug.DebugLogger;
import com.ximalaya.ting.android.xmlog.upload.IUploader;

public class Manager {
    private boolean uploadEnabled;
    private boolean printEnabled;
    private String tag;
    private IUploader uploader;

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isPrintEnabled() {
        return printEnabled;
    }

    public String getTag() {
        return tag;
    }

    public IUploader getUploader() {
        return uploader;
    }

    public static class Builder {
        private final Manager manager = new Manager();

        public Builder setUploadEnabled(boolean on) {
            manager.uploadEnabled = on;
            return this;
        }

        public Builder setPrintEnabled(boolean on) {
            manager.printEnabled = on;
            return this;
        }

        public Builder setFlag(boolean flag) {
            return this;
        }

        public Builder setUploader(IUploader uploader) {
            manager.uploader = uploader;
            return this;
        }

        public Builder setTag(String tag) {
            manager.tag = tag;
            return this;
        }

        public Builder setExtraParamsProvider(ExtraParamsProvider provider) {
            return this;
        }

        public Builder setCompress(boolean compress) {
            return this;
        }

        public Builder setDebugLogger(DebugLogger logger) {
            return this;
        }

        public Manager build() {
            return manager;
        }
    }
}
