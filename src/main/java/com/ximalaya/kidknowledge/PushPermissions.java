/*
 * Holds four push-related permission name strings as constants, each prefixed with the application
 * package, so code can refer to them by name instead of repeating the literals.
 */
package com.ximalaya.kidknowledge;

public final class PushPermissions {
  public static final class PermissionNames {
    public static final String MIPUSH_RECEIVE = "com.ximalaya.kidknowledge.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.ximalaya.kidknowledge.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.ximalaya.kidknowledge.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.ximalaya.kidknowledge.permission.PUSH_WRITE_PROVIDER";
  }
}
