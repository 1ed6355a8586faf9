/*
 * Process-wide mutable switch, false by default, which any code may change.
 */
package com.ximalaya.ting.android.xmplaysdk;

public class PlayerFlags {
    public static boolean enabled = false;
}
