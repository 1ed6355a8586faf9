package com.ximalaya.kidknowledge;

import com.ximalaya.kidknowledge.service.player.Credentials;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ximalaya.kidknowledge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "multi";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "3.10.1";
  public static final String GIT_HASH = "4835e4a377";
  public static final String APP_UUID = "3d02415c-fdbb-4c20-b0ad-08893e5f70be";
  public static final String CHANNEL_NAME = "官网渠道";
  public static final String CHANNEL_TYPE = "corp";
  public static final boolean LOG_ENABLED = true;
  public static final String BUILD_TIMESTAMP = "1639532247411";
  public static final boolean TRACE_ENABLED = false;
  public static final Credentials PUSH_CREDENTIALS = new Credentials("YOUR_APP_ID", "YOUR_APP_KEY", "Ildb70W7hkZTNhY4tIKQcb==");
}
