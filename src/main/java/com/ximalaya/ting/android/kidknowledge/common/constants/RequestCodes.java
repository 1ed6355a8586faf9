/*
 * Defines six consecutive int constants, 10001 to 10006, named by their order and usable as
 * distinct request codes.
 */
package com.ximalaya.ting.android.kidknowledge.common.constants;

public class RequestCodes {
    public static final int CODE_FIRST = 10001;

    public static final int CODE_SECOND = 10002;

    public static final int CODE_THIRD = 10003;

    public static final int CODE_FOURTH = 10004;

    public static final int CODE_FIFTH = 10005;

    public static final int CODE_SIXTH = 10006;
}
