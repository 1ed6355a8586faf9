/*
 * Plain holder pairing a ConfigDetail payload with three string fields (code, message and
 * timestamp); toString prints all four, with null fields shown as "null".
 */
package com.ximalaya.util.dnscache.model;

public class ConfigData {
    public String rtn_code;
    public ConfigDetail rtn_data;
    public String rtn_message;
    public String timestamp;


    @Override
    public String toString() {
        return "ConfigData{" +
                "rtn_code='" + rtn_code + '\'' +
                ", rtn_data=" + rtn_data +
                ", rtn_message='" + rtn_message + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
