package com.ximalaya.ting.android.configurecenter.exception;

/**
 * Updating the config from the server or a push failed.
 */
public class ConfigUpdateException extends ConfigException {
}
