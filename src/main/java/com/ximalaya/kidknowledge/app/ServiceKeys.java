/*
 * String names under which services are requested from the application's service manager.
 * AppServiceManager matches several of them itself and passes any other name to its parent.
 */
package com.ximalaya.kidknowledge.app;

public class ServiceKeys {

    public static String playRecordKey = "playrecord";
    public static String accountKey = "account";
    public static String imageKey = "image";
    public static String cookieKey = "cookie";
    public static String downloadKey = "download";
    public static String localConfigKey = "localconfig";
    public static String httpConfigKey = "http_config";
    public static String storageKey = "storage";
    public static String http2Key = "http2";

    public static String httpKey = "http";
    public static String configKey = "config";
}
