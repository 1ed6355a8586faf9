/*
 * Holds the settings that UploadLogManager.init uses to build the log manager: upload and print
 * switches, tag, compression, a debug logger, and the callback that supplies the HTTP client,
 * server URL and extra parameters. Values are gathered on UploadLogConfigBuilder, and build copies
 * them field by field into a new config. The built config keeps no reference to the builder, so
 * later builder calls do not affect it. Debug, max count, name, dir and host stay mutable after
 * building, and UploadLogManager.setLogLevel rewrites maxCount whenever the level changes.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

public class UploadLogConfig {

    private int threshold;
    private boolean debug;
    /**
     * May be null. Every shown caller checks it first, and the uploader settings then fall back to
     * null or false.
     */
    private UploadLogCallback callback;
    /**
     * This default is always overwritten by the constructor, so the builder's default is the one
     * that takes effect.
     */
    private boolean printEnabled = true;
    private boolean uploadEnabled = true;
    private String tag;
    private boolean compress;
    /**
     * Serves as the log level: UploadLogManager.init passes it to setLogLevel, and setLogLevel
     * writes each new level back here.
     */
    private int maxCount;
    private String dir;
    private String name;
    private String host;
    private com.ximalaya.ting.android.xmlog.debug.DebugLogger debugLogger;

    public UploadLogConfig(UploadLogConfigBuilder builder) {
        this.threshold = builder.threshold;
        this.debug = builder.debug;
        this.callback = builder.callback;
        this.printEnabled = builder.printEnabled;
        this.uploadEnabled = builder.uploadEnabled;
        this.tag = builder.tag;
        this.compress = builder.compress;
        this.maxCount = builder.maxCount;
        this.dir = builder.dir;
        this.name = builder.name;
        this.host = builder.host;
        this.debugLogger = builder.debugLogger;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isPrintEnabled() {
        return printEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCompress() {
        return compress;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public UploadLogCallback getCallback() {
        return callback;
    }

    public com.ximalaya.ting.android.xmlog.debug.DebugLogger getDebugLogger() {
        return debugLogger;
    }


    public static final class UploadLogConfigBuilder {
        /**
         * Unset fields keep Java defaults: 0 for threshold and maxCount, false for compress, and
         * null for strings, callback and logger. Printing and uploading start switched on.
         */
        private boolean debug = false;
        private int threshold;
        private UploadLogCallback callback;
        private boolean printEnabled = true;
        private boolean uploadEnabled = true;
        private String tag;
        private boolean compress;
        private int maxCount;
        private String dir;
        private String name;
        private String host;
        private com.ximalaya.ting.android.xmlog.debug.DebugLogger debugLogger;


        public UploadLogConfigBuilder() {
        }

        public UploadLogConfigBuilder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public UploadLogConfigBuilder withDir(String dir) {
            this.dir = dir;
            return this;
        }

        public UploadLogConfigBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public UploadLogConfigBuilder withHost(String host) {
            this.host = host;
            return this;
        }

        public UploadLogConfigBuilder withThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public UploadLogConfigBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public UploadLogConfigBuilder withMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }


        public UploadLogConfigBuilder withPrintEnabled(boolean printEnabled) {
            this.printEnabled = printEnabled;
            return this;
        }

        public UploadLogConfigBuilder withUploadEnabled(boolean uploadEnabled) {
            this.uploadEnabled = uploadEnabled;
            return this;
        }

        public UploadLogConfigBuilder withCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public UploadLogConfigBuilder withCallback(UploadLogCallback callback) {
            this.callback = callback;
            return this;
        }

        public UploadLogConfigBuilder withDebugLogger(com.ximalaya.ting.android.xmlog.debug.DebugLogger debugLogger) {
            this.debugLogger = debugLogger;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several independent configs.
         */
        public UploadLogConfig build() {
            return new UploadLogConfig(this);
        }
    }
}
