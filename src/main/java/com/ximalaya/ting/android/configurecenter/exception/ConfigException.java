/*
 * A checked failure of a require read that carries no fields of its own.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public class ConfigException extends Exception {
}
