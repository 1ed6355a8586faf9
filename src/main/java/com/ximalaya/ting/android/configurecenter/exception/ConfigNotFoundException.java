package com.ximalaya.ting.android.configurecenter.exception;

/**
 * The asked group or item is not in the config.
 */
public class ConfigNotFoundException extends ConfigException {
}
