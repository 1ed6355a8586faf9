/*
 * Signals that an Item's metaType does not match the type that was read.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public class TypeMismatchException extends Exception {
}
